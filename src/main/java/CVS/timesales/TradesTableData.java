/*
 * Builds the rows of a time-and-sales table from a TradesPaneModel. reloadBuffer reads the model's
 * trades, passes them through TradeFilters into HighLowConfig rows, tracks the lowest and highest
 * price, and gives each row a mode, an alarm level and a selection flag. displayTrades resets the
 * model for a contract and period, then either requests trades at once or, in background mode for
 * stocks, records a suspended range that resume requests later. setMode hands suspend and resume
 * to tasks on the "TS" context. The remaining methods map table cells to rows, manage listeners
 * and export filtered trades to a POI sheet.
 */
package CVS.timesales;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.SizedIterable;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.TimeBasis;
import CVS.i18n.Messages;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.util.CalendarClock;
import CVS.util.ContextRegistry;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.WorkerThread;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class TradesTableData extends LifecycleObject {
    /**
     * Starts in FORE. setMode returns early when the mode is unchanged, so only a real switch
     * submits a task.
     */
    private ExecutionMode mode = ExecutionMode.FORE;

    /** all notifiers */
    private ObjectList listeners;

    /** model from which all data real-updated */
    private TradesPaneModel source;

    /** store user changes to highlighting and sort order */
    private TimeSalesPreferences settings;
        
    /** paused data presentation by user action */
    private boolean paused;

    /** lowest trade price in range */
    private double minPrice;

    /** highest trade price in range */
    private double maxPrice;

    /** derived rows count from original, filtered by options */
    private int rowCount;

    /** alarm levels and highlited price */
    private LevelTracker highlighter;

    /** only one highlighted row allowed in lifecycle */
    private HighLowConfig selectedRow;

    /** true while the selected price should be highlighted on reload */
    private boolean selectionPending;

    /** set once the selected price has been highlighted during a reload */
    private boolean highlightApplied = false;

    /** price chosen by selectPrice */
    private double selectedPrice;

    private boolean dirty = false;

    /** true when selected price in list */
    private boolean selectionFound;

    /** scroll direction in view */
    private Orientation orientation;

    /** visible rows list */
    private ObjectList rows;

    /** rows that passed the trade filter */
    private ObjectList filteredRows;

    /** true while trades are being displayed */
    private volatile boolean busy;
    /**
     * Guards row rebuilds, suspend/resume, display and export. reloadBuffer takes the source's
     * update monitor while holding this one, so keep that order.
     */
    private final Object lock = new Object();

    /**
     * Holds the result of the last requestTrades call. displayTrades does not touch it when a
     * suspended range skips the request, so it can keep an earlier result.
     */
    private boolean loaded;

    /**
     * Package-private so that WarningTask can read the message and then clear it.
     */
    String warningMessage;

    /**
     * applyFilter installs a fresh root node on every reload and releases the one it replaces.
     */
    private TradeFilters filter;

    /** row count reported in horizontal orientation */
    private int horizontalRows;

    /** true after shutdown */
    private boolean released4;

    /**
     * Switching to FORE submits a ResumeTask only if the model is suspended. Switching to BACK
     * submits a SuspendTask only when the contract is non-null and ContractFactory reports it as a
     * stock. The tasks go to the "TS" context and are not run directly on the caller's thread.
     */
    public void setMode(ExecutionMode mode) {
        if (this.mode == mode) {
            return;
        }
        this.mode = mode;
        if (mode == ExecutionMode.FORE) {
            if (source.isSuspended()) {
                ContextRegistry.getOrCreateInstance().getContext("TS").submit(new ResumeTask(this));
            }
        } else {
            Contract g = source.getSymbol();
            if ((g != null) && ContractFactory.getInstance().isStock(g)) {
                ContextRegistry.getOrCreateInstance().getContext("TS").submit(new SuspendTask(this));
            }
        }
    }

    /**
     * Date and time text of the point from which trades are to be requested on resume. It is set
     * by suspend, or by displayTrades in background mode. A null value means there is nothing to
     * request.
     */
    private LanguageStrings suspendedRange;

    /**
     * The highlighter's level count comes from the "highlightLevels" property, which is cast to
     * Integer. Orientation is read from the settings only here, and later only setOrientation
     * changes it.
     */
    public TradesTableData(TradesPaneModel source, TimeSalesTableModel context, TimeSalesPreferences settings, TradeFilters filter) {
        this.source = source;
        this.settings = settings;
        this.filter = filter;
        // number of alarm levels from settings
        highlighter = new LevelTracker((Integer) settings.getSettings().getProperty("highlightLevels").getValue());
        rowCount = 0;
        rows = new ObjectList();
        if (settings.isVerticalScroll()) {
            orientation = Orientation.Vertical;
        } else {
            orientation = Orientation.Horizontal;
        }
        listeners = new ObjectList(1);
        filteredRows = new ObjectList();
        released4 = false;
    }

    @Override
    public void release() {
        // A second call returns at once, so the lists are released a single time.
        if (released4) {
            return;
        }
        // Waits in 500 ms steps while displayTrades sets busy, so the lists are not released
        // under it. Interruptions are ignored.
        while (busy) {
            try {
                WorkerThread.sleep(500L);
            } catch (Exception e2) {
            }
        }
        filteredRows.release();
        rows.release();
        listeners.release();
        // The flag is set last. From this point displayTrades returns at once through isReleased2.
        released4 = true;
    }

    @Override
    public boolean isReleased2() {
        return released4;
    }

    public void reloadBuffer() {
        try {
            if (paused) {
                return;
            }
            // Copying the field to a local keeps the null check and every later use on the same
            // model.
            TradesPaneModel source = this.source;
            if (source == null) {
                return;
            }
            synchronized (lock) {
            // When session high/low values are shown, min starts at the best ask and max at the
            // best bid, and the trade loop below leaves them alone. Otherwise the extreme start
            // values let the first trade set both. For example, trades at 10.5, 10.2 and 10.8 give
            // min 10.2 and max 10.8.
            if (isShowingPrices()) {
                minPrice = source.getBestAsk();
                maxPrice = source.getBestBid();
            } else {
                minPrice = Double.MAX_VALUE;
                maxPrice = -Double.MAX_VALUE;
            }
            rowCount = 0;
            // Cleared on each reload so that the selected price can be highlighted once in the new
            // rows.
            highlightApplied = false;
                synchronized (source.beginUpdate()) {
                    int tradeCount = source.getTradeCount();
                    int noOfCurrentRows = rows.size();
                    // Pads rows with blank entries up to the trade count. For example, 3 rows and
                    // 5 trades add 2 entries.
                    if (noOfCurrentRows < tradeCount) {
                        int missing = tradeCount - noOfCurrentRows;
                        rows.ensureCapacity(tradeCount);
                        for (int i = 0; i < missing; i++) {
                            rows.add(new HighLowConfig());
                        }
                    }
                    SizedIterable v = source.getTradeRange(0, tradeCount);
                    // Without a trade range, pending model changes are applied and the method
                    // returns. rowCount stays 0 and rows keep their previous entries.
                    if (v == null) {
                        source.applyPending();
                        return;
                    } else {
                        Trade trade;
                        // applyFilter rebuilds filteredRows from this range. The copy m below is
                        // used only to scan prices.
                        applyFilter(v);
                        ObjectList m = new ObjectList(v.size());
                        m.addAll(v.iterator());
                        if (!isNewestFirst()) {
                            m.reverse();
                        }
                        Iterator j = m.iterator();
                        while (true) {
                            if (!j.hasNext()) {
                                break;
                            }
                            Object obj = j.next();
                            if (obj == null) {
                                continue;
                            }
                            trade = (Trade) obj;
                            if (!isShowingPrices()) {
                                double price = trade.getPrice();
                                if (price > maxPrice) {
                                    maxPrice = price;
                                }
                                if (price < minPrice) {
                                    minPrice = price;
                                }
                            }
                        }
                    }
                    // Rows are replaced by the filtered rows, so rowCount counts trades that
                    // passed the filter, not every trade in the model.
                    rows.clear();
                    rows.addAll(filteredRows.getView());
                    rowCount = rows.size();
                    source.applyPending();
                    // Rows whose level data appears in the polled request view are marked
                    // FIRST_TRADE. That mark is checked before minimum and maximum.
                    ObjectListView listView = source.pollRequest();
                    Iterator htd = rows.iterator();
                    while (true) {
                        if (!htd.hasNext()) {
                            break;
                        }
                        HighLowConfig row = (HighLowConfig) htd.next();
                        if ((listView != null) && (listView.indexOfEqual(row.getLevelData()) >= 0)) {
                            row.setMode(HighLowConfig.FIRST_TRADE);
                        } else if ((row.getPrice() == minPrice) && (minPrice != maxPrice)) {
                            row.setMode(HighLowConfig.MINIMUM);
                        } else if ((row.getPrice() == maxPrice) && (minPrice != maxPrice)) {
                            row.setMode(HighLowConfig.MAXIMUM);
                        } else if (highlighter.containsLevel(row)) {
                            row.setMode(HighLowConfig.HIGHLIGHTED);
                            row.setLevel(highlighter.levelFor(row.getPrice()));
                        } else {
                            row.setLevel(AlarmLevel.NoLevel);
                        }
                        // Only the first row that matches selectedPrice is highlighted on a
                        // reload, and only while selectionPending is set. clearSelectionPending
                        // stops this.
                        row.setHighlighted(false);
                        if ((selectedRow != null) && (row.getPrice() == selectedPrice) && !highlightApplied && selectionPending) {
                            row.setHighlighted(true);
                            highlightApplied = true;
                        }
                    }
                }
            }
        } catch (Throwable e1) {
            // Any failure is reported and the method returns, so fields set before the failure
            // keep their new values.
            ErrorReporter.report(e1, getClass(), "TradesTableData - reloadBuffer()");
        }
    }

    /**
     * Copies the trades into a new list, makes it the filter's root node, filters it, and wraps
     * each non-null result in a HighLowConfig in filteredRows. Everything happens under the
     * filteredRows monitor.
     */
    private void applyFilter(SizedIterable v) {
        ObjectList e = null;
        try {
            e = new ObjectList();
            // The previous root is read before setRootNode replaces it, so it can be released
            // below once the new root is in place.
            ObjectList m = filter.getRootNode();
            synchronized (filteredRows) {
                e.ensureCapacity(v.size());
                e.addAll(v.iterator());
                filter.setRootNode(e);
                ObjectList m2 = filter.filter(e);
                // Reversing happens when new trades are not shown on top, so filteredRows and the
                // rows copied from it match the display order.
                if (!isNewestFirst()) {
                    m2.reverse();
                }
                filteredRows.clear();
                if ((m2 != null) && (m2.size() > 0)) {
                    Iterator j = m2.iterator();
                    while (true) {
                        if (!j.hasNext()) {
                            break;
                        }
                        Object obj = j.next();
                        if (obj == null) {
                            continue;
                        }
                        Trade trade = (Trade) obj;
                        filteredRows.add(new HighLowConfig(trade));
                    }
                }
                m2.release();
            }
            filter.addFilters(e);
            // The old root is released under its own monitor, so other code that holds that list's
            // monitor finishes first.
            if (m != null) {
                synchronized (m) {
                    m.release();
                }
            }
        } catch (Throwable e1) {
            ErrorReporter.report(e1, getClass(), "TradeTableData - applyFilter");
        }
    }

    /**
     * While paused, reloadBuffer leaves rows unchanged.
     */
    public void togglePause() {
        paused = !paused;
    }

    final void resume() {
        try {
            synchronized (lock) {
                // reloadBuffer below takes lock again from this thread, which a Java monitor
                // allows.
                source.resumeUpdates();
                if (suspendedRange != null) {
                    Contract g = source.getSymbol();
                    // The request runs from the suspended point up to the time of the snapshot's
                    // "clsts" timestamp. Without a snapshot the timestamp is 0.
                    QuoteModel n = ServiceLocator.getInstance().getQuoteHandler().snapshotQuote(g, BidAskMode.NO_BID_ASK);
                    long l1 = n != null ? n.getTimestamp("clsts") : 0L;
                    DateTime g2 = new DateTime(l1);
                    source.requestTrades(suspendedRange.getFirstText(), suspendedRange.getSecondText(), g2.getTimeString());
                    // The range is cleared before reloading, so a later resume does not request
                    // the same trades again.
                    suspendedRange = null;
                    reloadBuffer();
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "TS - resume");
        }
    }

    final void suspend() {
        try {
            synchronized (lock) {
                source.suspendUpdates();
                // If there is no last trade, suspendedRange keeps its current value, which may be
                // the one displayTrades stored.
                Trade lastTrade = source.getLastTrade();
                if (lastTrade != null) {
                    suspendedRange = new LanguageStrings(this, lastTrade.getTime().getDateString(), lastTrade.getTime().getTimeString());
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "TS - suspend");
        }
    }

    /**
     * If the cell's level was removed, the next level is assigned to its price, and all rows that
     * are not min or max are marked highlighted. reloadBuffer then recomputes modes and levels
     * unless paused.
     */
    void highlightCells(HighLowConfig cell) {
        try {
            // When the highlighter does not remove the cell's level, the loop only refreshes
            // MINIMUM and MAXIMUM modes and no row gets a new level.
            AlarmLevel level = AlarmLevel.NoLevel;
            boolean removed = highlighter.removeLevel(cell);
            if (removed) {
                level = highlighter.nextLevel();
                highlighter.setLevelValue(cell.getPrice(), level);
            }
            Iterator j = rows.iterator();
            while (true) {
                if (!j.hasNext()) {
                    break;
                }
                HighLowConfig row = (HighLowConfig) j.next();
                // A row at minPrice or maxPrice keeps that mode even if its price also has an
                // alarm level.
                if (row.getPrice() == minPrice) {
                    row.setMode(HighLowConfig.MINIMUM);
                    continue;
                }
                if (row.getPrice() == maxPrice) {
                    row.setMode(HighLowConfig.MAXIMUM);
                    continue;
                }
                if (removed) {
                    row.setMode(HighLowConfig.HIGHLIGHTED);
                    if (row.getPrice() == cell.getPrice()) {
                        // Only rows at the clicked cell's price get the next level. The other rows
                        // get HIGHLIGHTED mode without a level change.
                        row.setLevel(level);
                    }
                }
            }
            reloadBuffer();
            source.refresh();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "TradeTableData - highlightCells()");
        }
    }

    public void displayTrades(Contract g, String startDate, String startTime, String endTime, long min, long max, TradeSortOrder order, boolean showClose, boolean onTop) {
        if (isReleased2()) {
            return;
        }
        try {
            // busy is set before waiting for lock, so release also waits while this call is queued
            // for the lock.
            busy = true;
            synchronized (lock) {
                // Live updates are stopped before the trades are cleared and the symbol is
                // changed.
                if (source.isUpdating()) {
                    source.stopUpdates();
                }
                rowCount = 0;
                rows.clear();
                source.clearTrades();
                source.setSymbol(g);
                source.setOrder(order);
                source.refresh();
                DateTime from = new DateTime(startDate + " " + startTime);
                DateTime to = new DateTime(startDate + " " + endTime);
                // An end time earlier than the start on the same date is moved forward one unit of
                // calendar field 5. For example, a 16:00 start and a 09:30 end take this path. The
                // adjusted calendar is stored back as the server calendar.
                if (to.getMillis() < from.getMillis()) {
                    CalendarClock calendar = CalendarClock.getServerCalendar();
                    calendar.setTimeInMillis(to.getMillis());
                    calendar.addToField(5, 1);
                    to.setMillis(calendar.getTimeInMillis());
                    CalendarClock.setServerCalendar(calendar);
                }
                long elapsed = g.getElapsed();
                long msTo = to.getMillis();
                long msFrom = from.getMillis();
                suspendedRange = null;
                // Live handling applies only to newest-first order, when the close is not shown
                // and isInRange holds. For a stock in BACK mode it records the start as
                // suspendedRange and suspends instead of starting updates.
                if (order == TradeSortOrder.NewestTradesFirst) {
                    if (!showClose && isInRange(elapsed, min, max, msFrom, msTo)) {
                        source.setNewestOnTop(onTop);
                        if ((mode == ExecutionMode.BACK) && (g != null) && ContractFactory.getInstance().isStock(g)) {
                            suspendedRange = new LanguageStrings(this, startDate, startTime);
                            source.suspendUpdates();
                        } else {
                            source.startUpdates();
                        }
                    }
                }
                // With a suspended range, nothing is requested now. resume requests the trades
                // later.
                if (suspendedRange == null) {
                    loaded = source.requestTrades(startDate, startTime, endTime);
                }
                reloadBuffer();
                if (loaded) {
                    String requested = "N/A";
                    String displayed = "N/A";
                    DateTime firstTime;
                    DateTime lastTime;
                    try {
                        // Empty rows make get(0) throw. The failure is reported as "incomplete
                        // data" and both periods stay "N/A".
                        firstTime = ((HighLowConfig) rows.get(0)).getTimestamp();
                        lastTime = ((HighLowConfig) rows.get(rows.size() - 1)).getTimestamp();
                        displayed = formatPeriod(firstTime, lastTime);
                        // formatPeriod puts the earlier endpoint first, so newest-first rows still
                        // print as earliest to latest.
                        requested = formatPeriod(from, to);
                    } catch (Throwable e1) {
                        ErrorReporter.report(e1, getClass(), "incomplete data");
                    }
                    HashMap args = new HashMap<>(3);
                    args.put("lineSeparator", "\n");
                    args.put("periodRequested", requested);
                    args.put("periodProvided", displayed);
                    warningMessage = Messages.getMessage("General", "id_period_requested_provided", args);
                }
            }
        } catch (Throwable e2) {
            ErrorReporter.report(e2, getClass(), "TradesTableData - displayTrades()");
        } finally {
            // Runs even when a failure occurs, so release cannot wait forever.
            busy = false;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void showPendingWarning() {
        if (warningMessage != null) {
            // WarningTask clears warningMessage after showing it, so each message is shown once.
            SwingUtils.invokeNowOrLater(new WarningTask(this));
        }
    }

    private boolean isInRange(long elapsed, long min, long max, long msFrom, long msTo) {
        // Only false when msTo is below max and elapsed is past msTo. For example, max 100, msTo
        // 50 and elapsed 60 give false, and elapsed 40 gives true.
        boolean inRange = true;
        if ((msTo < max) && (elapsed > msTo)) {
            inRange = false;
        }
        return inRange;
    }

    private String formatPeriod(DateTime from, DateTime to) {
        StringBuffer message = new StringBuffer();
        if (from.getMillis() > to.getMillis()) {
            DateTime tmp = from;
            from = to;
            to = tmp;
        }
        message.append(formatTime(from));
        message.append(" - ");
        message.append(formatTime(to));
        return message.toString();
    }

    private String formatTime(DateTime g) {
        StringBuffer message = new StringBuffer();
        // Hour, minute and second are padded with zeros to two digits, and AM is used when
        // getAmPm() is 0. Year, month name and day then follow with no separators. For example,
        // 9:05:07 in the morning starts "09:05:07AM ".
        if (g.getHour() < 10) {
            message.append("0");
        }
        message.append(g.getHour()).append(":");
        if (g.getMinute() < 10) {
            message.append("0");
        }
        message.append(g.getMinute()).append(":");
        if (g.getSecond() < 10) {
            message.append("0");
        }
        message.append(g.getSecond()).append(g.getAmPm() == 0 ? "AM" : "PM").append(" ");
        message.append(g.getYear()).append(g.getMonthName()).append(g.getDay());
        return message.toString();
    }

    public void applyUpdate(TimeBasis p) {
        if (source != null) {
            // Changing the time mode rebuilds the rows at once, unless the table is paused.
            source.setTimeMode(p);
            reloadBuffer();
        }
    }

    public void clearHighlights() {
        // Clears only the active flags that highlightRange sets. The selection flag stays.
        Iterator j = rows.iterator();
        while (j.hasNext()) {
            HighLowConfig row = (HighLowConfig) j.next();
            row.setActive(false);
        }
    }

    public void unhighlightAll() {
        Iterator j = rows.iterator();
        while (j.hasNext()) {
            HighLowConfig row = (HighLowConfig) j.next();
            row.setActive(false);
        }
    }

    void highlightRange(int i, int j) {
        int size = 0;
        // Marks every row between i and j, both included, in either order. For example, i 5 and j
        // 2 mark rows 2 to 5. When i equals j, both loops mark that one row.
        if (i >= j) {
            for (size = j; size <= i; size++) {
                ((HighLowConfig) rows.get(size)).setActive(true);
            }
        }
        if (j >= i) {
            for (size = j; size >= i; size--) {
                ((HighLowConfig) rows.get(size)).setActive(true);
            }
        }
        // Listeners are told after the rows change so they can repaint the range.
        notifyListeners();
    }

    public void setHighlightLevels(Integer arg1) {
        // Unboxing a null Integer throws NullPointerException.
        highlighter.setCount(arg1.intValue());
    }

    public void clearSelectionPending() {
        selectionPending = false;
    }

    public int selectPrice(double price) {
        int found = 0;
        // The previous selection is unhighlighted even if the new price is not found.
        if (selectedRow != null) {
            selectedRow.setHighlighted(false);
        }
        Iterator j = rows.iterator();
        while (j.hasNext()) {
            HighLowConfig row = (HighLowConfig) j.next();
            // Prices are compared with exact double equality, and the search stops at the first
            // match, so the result is 0 or 1.
            if (row.getPrice() == price) {
                row.setHighlighted(true);
                selectedRow = row;
                selectedPrice = price;
                selectionPending = true;
                // Stays true after later searches that fail, so hasSelection reports any earlier
                // match.
                selectionFound = true;
                found++;
                break;
            }
        }
        return found;
    }

    /**
     * @return - true when selected row among loaded trades
     */
    public boolean hasSelection() {
        return selectionFound;
    }

    public void setOrientation(Orientation scroll) {
        orientation = scroll;
    }

    public void analyze() {
        // Passes rowCount, which reloadBuffer sets to the filtered row count, along with the rows
        // themselves.
        new TradeGridPainter(rows, rowCount, isLive()).print();
    }

    /** Table Model Functions */
    public int getRowCount() {
        // In horizontal orientation the count set through setHorizontalRows is used. Otherwise the
        // count is the length of rows.
        int rowTotal = 0;
        if ((orientation == Orientation.Horizontal)) {
            rowTotal = horizontalRows;
        } else {
            rowTotal = (rows == null) ? 0 : rows.size();
        }
        return rowTotal;
    }

    public HighLowConfig getRow(int row, int col) {
        HighLowConfig modelRow = null;
        try {
            int index = row;
            // In horizontal orientation each pair of columns shows a block of getRowCount() rows.
            // For example, with 20 rows, row 3 and column 5 give block 2 and index 43.
            if (orientation == Orientation.Horizontal) {
                int rowCount = getRowCount();
                int cols = 0;
                if (col > 0) {
                    cols = col / 2;
                }
                index = (cols * rowCount) + row;
            }
            modelRow = (HighLowConfig) rows.get(index);
        } catch (Throwable e) {
            // An index out of range is reported and null is returned.
            ErrorReporter.report(e, getClass(), "TS - get row from table data");
        }
        return modelRow;
    }

    public void resetTable() {
        // Copies the rows to the clipboard, then clears the dirty flag and all active flags.
        new TradesClipboardCopier(rows, rowCount, source, isLive(), paused).copyToClipboard();
        dirty = false;
        unhighlightAll();
    }

    /**
     * row count reported in horizontal orientation
     *
     * @param cols
     */
    public void setHorizontalRows(int cols) {
        horizontalRows = cols;
    }

    public double getSelectedPrice() {
        return selectedPrice;
    }

    public void addListener(TradeTableListener listener) {
        // Listeners are notified in the order they were added. Removal compares by identity, not
        // by equals.
        listeners.add(listener);
    }

    public void removeListener(TradeTableListener listener) {
        listeners.removeIdentity(listener);
    }

    void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            ((TradeTableListener) listeners.get(i)).onRefresh();
        }
    }

    public int findSelectedIndex() {
        // Returns the index of the first row whose selection flag is set, or -1 if there is none.
        int selectedRow = -1;
        for (int i = 0; i < rows.size(); i++) {
            HighLowConfig row = (HighLowConfig) rows.get(i);
            if (row.isHighlighted()) {
                selectedRow = i;
                break;
            }
        }
        return selectedRow;
    }

    public void exportToExcel(Sheet sheet, boolean volumeEnabled) {
        try {
            // The header and the rows are wrapped separately, so a header failure still lets the
            // rows be written.
            writeHeader(sheet, volumeEnabled);
        } catch (Throwable e) {
            logExportError(e, "Exception adding column names");
        }
        try {
            // Holding lock keeps the export from interleaving with displayTrades, row rebuilds,
            // suspend and resume.
            synchronized (lock) {
                writeRows(sheet, volumeEnabled);
            }
        } catch (Throwable e) {
            logExportError(e, "Exception adding synchronized data to Excel sheet");
        }
    }

    private void writeHeader(Sheet sheet, boolean volumeEnabled) {
        org.apache.poi.ss.usermodel.Row row = sheet.createRow(0);
        writeCell(row, 0, "Timestamp");
        writeCell(row, 1, "Last Price");
        if (volumeEnabled) {
            writeCell(row, 2, "Size");
        }
    }

    private void writeRows(Sheet sheet, boolean volumeEnabled) {
        org.apache.poi.ss.usermodel.Row row;
        // Row 0 holds the header, so data starts at row 1.
        int rowIndex = 1;
        // Trades are read straight from the model, not from rows, so the export does not depend on
        // pause or orientation.
        SizedIterable v = source.getTradeRange(0, source.getTradeCount());
        if (v == null) {
            return;
        }
        filter.addFilters(v);
        Iterator j = v.iterator();
        while (true) {
            if (!j.hasNext()) {
                break;
            }
            Object obj = j.next();
            if (obj == null) {
                continue;
            }
            Trade trade = (Trade) obj;
            // Each trade is checked against a predicate from the filter after addFilters has been
            // given the whole range.
            if (!filter.createPredicate().accepts(trade)) {
                continue;
            }
            row = sheet.createRow(rowIndex++);
            writeCell(row, 0, trade.getTimeText());
            writeCell(row, 1, trade.getLabel());
            if (volumeEnabled) {
                writeCell(row, 2, Long.valueOf(trade.getSize()));
            }
        }
    }

    private void writeCell(org.apache.poi.ss.usermodel.Row row, int cellIndex, Object content) {
        Cell cell = row.createCell(cellIndex);
        // Every value is written as text, so a size of 100 is stored as the string "100".
        String value = String.valueOf(content);
        cell.setCellValue(value);
    }

    private void logExportError(Throwable e, String message) {
        ErrorReporter.report(e, getClass(), "Export to Excel - " + message);
    }

    boolean isLive() {
        return settings.isShowTradeSize();
    }

    public void setSettings(TimeSalesPreferences arg1) {
        // Methods that read settings use the new object from now on. Orientation and the
        // highlighter's level count are not read again.
        settings = arg1;
    }

    boolean isNewestFirst() {
        return settings.isShowNewTradesOnTop();
    }

    boolean isShowingPrices() {
        return settings.isSessionHighLowValues();
    }

    public int getTotalRows() {
        // Counts every row whatever the orientation, unlike getRowCount.
        int totalRows = 0;
        if (rows != null) {
            totalRows = rows.size();
        }
        return totalRows;
    }
}
