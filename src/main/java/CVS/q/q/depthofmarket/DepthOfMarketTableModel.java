/*
 * Serves a depth-of-market price ladder to a Swing table: each display row pairs one bid-side and
 * one ask-side row of a DoMTableData, and getValueAt picks the cell value by the column's header
 * key. The constructor connects to the order-entry data source and the settings, and starts a
 * repeating DomPoller in the "DOM Model Updates" timer group. setMarket must be called before any
 * rows appear, since getRowCount is 0 while no DoMTableData exists; it swaps that object under the
 * shared lock and sets the dirty flag. Profit/loss cells and colours come from the current
 * NetPosition. dispose detaches every listener once and clears the settings and view references.
 */
package CVS.q.q.depthofmarket;

import CVS.FeatureGate;
import CVS.ComponentsV2.CellFlashManager;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.model.BaseTableModel;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.depth.model.DoMTableData;
import CVS.i18n.Translations;
import CVS.ladder.view.LadderColumnModel;
import CVS.ladder.view.MarketDataTable;
import CVS.ladder.view.MarketDepthPreferences;
import CVS.ladder.view.OrderBookCache;
import CVS.ladder.view.OrderNode;
import CVS.ladder.view.SettingsListener;
import CVS.ladder.view.ViewListener;
import CVS.order.Side;
import CVS.order.entry3.ContractUtil;
import CVS.orderentry.OrderEntryProxy;
import CVS.orderentry2.NetPosition;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.util.TimerRegistry;

import java.awt.Color;
import java.awt.Font;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Also listens for settings changes and for the table being shown or hidden; the visible flag set
 * by the ancestor callbacks decides whether refreshRows saves and restores column widths.
 */
class DepthOfMarketTableModel extends BaseTableModel implements SettingsListener, AncestorListener {
    
    // set once the model has been disposed
    boolean disposed;
    
    // the DOM settings object
    DomSettings owner;
    
    // data storage object
    private DoMTableData depthData;
    
    ObjectList workQueue;
    
    private CellFlashManager repaintHelper;
    
    private OrderEntryProxy dataSource;
    
    // net position for the current contract
    private NetPosition position;
    
    // current contract
    Contract instrument;
    
    MarketDataTable refreshTimer;
    
    // map of markers containing orders for each price level
    private OrderBookCache orderMarkers;
    
    // colours for cells with positive, negative or no P/L
    private Color gainColor;
    private Color lossColor;
    private Color breakevenColor;
    
    /**
     * Guards replacing depthData in setMarket and changing updateMode in setUpdateMode, so a new
     * DoMTableData is always built with the mode that is current at that moment.
     */
    private Object lock;
    
    // configuration of available columns
    LadderColumnModel columns;
    
    // visible state
    public boolean visible;
    
    // table data view
    DomTable view;
    
    // last known quote for the current instrument
    private QuoteModel highLow;
    
    // listeners
    private ObjectList listeners;
    
    /**
     * Set by setMarket and markDirty; volatile, so a write made on one thread is seen by a thread
     * that reads it later.
     */
    volatile boolean dirty;
    
    // whether a full refresh is needed
    volatile boolean needsRebuild;
    
    // drives model updates
    private DomPoller domUpdater;
    
    // listens for position changes
    private DomEventListener positionListener;
    
    // drives market data updates
    private AlertSettings marketDataListener;
    
    // drives depth updates
    private ModelRefresher depthListener;
    
    // current priority for updates
    private DrawLayer updateMode;

    public DepthOfMarketTableModel(DomTable view, DomSettings settings,
							       LadderColumnModel columns,
							       OrderEntryProxy data) {
        
        // Starts in FORE; setMarket hands BACK on unchanged and passes any other mode as FORE.
        updateMode = DrawLayer.FORE;
        
        // initialize fields
        visible = false;
        
        this.columns = columns;
        this.view = view;
        
        lock = new Object();
        listeners = new ObjectList(1);
        workQueue = new ObjectList();
        gainColor = Color.GREEN;
        lossColor = Color.RED;
        breakevenColor = Color.WHITE;
        orderMarkers = new OrderBookCache();
        // Repaints are requested through this object by stopRefresh, refreshMarkers and other
        // paths, instead of by calling the view directly.
        refreshTimer = new MarketDataTable(this, 50);
        marketDataListener = new AlertSettings(this);
        
        // connect to the data source
        dataSource = data;
        // The listener is removed again in dispose, so the data source does not keep calling a
        // disposed model.
        dataSource.addListener(marketDataListener);
        
        // the opposite side of this connection is setMarket()
        position = null;
        
        disposed = false;
        
        // listen for settings changes
        owner = settings;
        owner.addListener(this);
        
        depthData = null;
        
        depthListener = new ModelRefresher(this);
        
        // Starts true, so the first update after construction rebuilds the table fully.
        needsRebuild = true;
        
        repaintHelper = new CellFlashManager(this);
        domUpdater = new DomPoller(this);
        // The poller drives periodic updates until dispose cancels it.
        TimerRegistry.getOrCreateInstance().getGroup("DOM Model Updates").attachRepeating(domUpdater, 100, 100);
    }
    
    public boolean isDisposed() {
        return disposed;
    }
    
    /**
     * Idempotent: the disposed check lets the teardown run only once. The poller is cancelled
     * first so that no timed update runs against the listeners and data being released below.
     */
    public void dispose() {
        if (isDisposed())
            return;
        
        disposed = true;
        domUpdater.cancelSafely();
        dataSource.removeListener(marketDataListener);
        refreshTimer.release();
        orderMarkers.release();
        
        if (position != null && positionListener != null) {
            position.removeListener(positionListener);
        }
        
        listeners.clear();
        repaintHelper.release();
        
        if (depthData != null) {
            depthData.removeListener(depthListener);
            depthData.release();
            depthListener = null;
            depthData = null;
        }
        
        // After this point owner and view are null, so only methods that check isDisposed or do
        // not use them may still be called.
        owner.removeListener(this);
        
        owner = null;
        view = null;
        highLow = null;
    }
    
    /**
     * Does nothing without a premium account or for a null contract. Otherwise the listener is
     * taken off the old position before the field is replaced, so the old position never keeps
     * notifying this model. A single DomEventListener is created lazily and reused for each new
     * position. Any failure is reported instead of thrown, so setMarket continues.
     */
    final void updatePosition(Contract c) {
        
        try {
            
            if (!FeatureGate.hasPremiumAccount()) return;
            
            if (c != null) {
                
                if (position != null && positionListener != null) {
                    position.removeListener(positionListener);
                }
                
                position = dataSource.getOrderOperations();
                
                if (position != null) {
                    
                    if (positionListener == null) {
                        positionListener = new DomEventListener(this);
                    }
                    
                    position.addListener(positionListener);
                }
            }
            
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "update NP");
        }
    }
    
    public void setMarket(Contract c) {
        
        if (disposed)
            return;
        
        instrument = c;
        // setContract runs before updatePosition, so the position is fetched from the data source
        // after it has been told the new contract.
        dataSource.setContract(c);
        
        updatePosition(c);
        
        // The listener moves from the old data to the new data before the old data is released.
        // All of this happens under the lock, so setUpdateMode cannot change the priority between
        // choosing it and building the new DoMTableData.
        synchronized (lock) {
            
            DoMTableData oldDepthData = depthData;
            
            if (oldDepthData != null) {
                oldDepthData.removeListener(depthListener);
            }
            
            DrawLayer priority = (updateMode == DrawLayer.BACK) ? DrawLayer.BACK : DrawLayer.FORE;
            depthData = new DoMTableData(dataSource, c, owner, priority);
            depthData.addListener(depthListener);
            
            if (oldDepthData != null) {
                oldDepthData.release();
            }
        }
        
        dirty = true;
    }
    
    public Contract getMarket() {
        return instrument;
    }
    
    @Override
    public int getRowCount() {
        
        if (depthData == null) {
            return 0;
        }
        
        // The centre row index is the number of display rows; each display row shows one bid-side
        // and one ask-side row of the depth data.
        return depthData.getCenterRow();
    }
    
    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    
    @Override
    public Object getValueAt(int r, int c) {
        
        if (depthData == null) {
            return null;
        }
        
        // Cells are chosen by the column's header value, so a column whose header value is not one
        // of the keys below yields null.
        String col = getColumnName(c);
        
        if (col == null) {
            return null;
        }
		
        int bidRow = getBidRow(r);
        int askRow = getAskRow(r);
        
        if (col.equals("bidSize")) {
            return depthData.getRowKey(bidRow);
        } else if (col.equals("askSize")) {
            return depthData.getRowLabel(askRow);
        } else if (col.equals("bid")) {
            
            double lastPrice = getLastPrice();
            double rowPrice = depthData.getRowPrice(bidRow);
            
            // When this row's price equals the last price by comparePrices, the value of
            // getBidTotal is appended in parentheses, but only when it is positive. Example: row
            // name "101.25" with a total of 40 shows "101.25 (40)".
            if (!Double.isNaN(rowPrice) && !Double.isNaN(lastPrice) &&
					comparePrices(rowPrice, lastPrice) == 0.0) {
                
                long bidTotal = depthData.getBidTotal();
                
                if (bidTotal > 0)
                    return depthData.getRowName(bidRow) + " (" + bidTotal + ")";
            }
            
            return depthData.getRowName(bidRow);
            
        } else if (col.equals("ask")) {
            
            double lastPrice = getLastPrice();
            double rowPrice = depthData.getRowPrice(askRow);
            
            if (!Double.isNaN(rowPrice) && !Double.isNaN(lastPrice) &&
					comparePrices(rowPrice, lastPrice) == 0.0) {
                
                long bidTotal = depthData.getBidTotal();
                
                if (bidTotal > 0)
                    return depthData.getRowName(askRow) + " (" + bidTotal + ")";
                
            }
            
            return depthData.getRowName(askRow);
            
        } else if (col.equals("miniChartBid")) {
            
            // Mini chart cells show the row name only where the row has a price; otherwise control
            // falls through to the final return of null.
            if (!Double.isNaN(depthData.getRowPrice(bidRow))) {
                return depthData.getRowName(bidRow);
            }
            
        } else if (col.equals("miniChartAsk")) {
            
            if (!Double.isNaN(depthData.getRowPrice(askRow))) {
                return depthData.getRowName(askRow);
            }
            
        } else if (col.equals("cumulativeBid")) {
            return depthData.formatCumulativeBid(bidRow);
        } else if (col.equals("cumulativeAsk")) {
            return depthData.formatCumulativeAsk(askRow);
        } else if (col.equals("bidPL") || col.equals("askPL")) {
            
            boolean isBid = col.equals("bidPL");
            double rowPrice = (isBid) ? depthData.getRowPrice(bidRow) : depthData.getRowPrice(askRow);
            
            // P/L is shown only on a side that has a price. formatProfitLoss still returns null
            // when there is no open position.
            if (hasPriceForSide(r, isBid)) {
                return formatProfitLoss(rowPrice);
            }
            
            return null;
            
        } else if (col.equals("bidOrders")) {
            
            double rowPrice = depthData.getRowPrice(bidRow);
            OrderNode book = null;
            // A font is built from the current settings size on each call and set on the order
            // node returned, so nodes follow font-size changes.
            Font font = FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, owner.getFontSize(), FontStyle.STYLE_PLAIN);
            
            if (hasPrice(r, true)) {
                
                // At the last-price row the combined book for that price is shown; other rows show
                // the plain book for their price.
                if (comparePrices(rowPrice, getLastPrice()) == 0) {
                    book = orderMarkers.getCombinedBook(rowPrice);
                    if (book != null)
                        book.setFont(font);
                    
                    return book;
                } else {
                    book = orderMarkers.getBook(rowPrice);
                    
					if (book != null)
						book.setFont(font);
                    
					return book;
                }
            }
            
        } else if (col.equals("askOrders")) {
            
            double rowPrice = depthData.getRowPrice(askRow);
            OrderNode book = null;
            Font font = FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, owner.getFontSize(), FontStyle.STYLE_PLAIN);
            
            if (hasPrice(r, false)) {
                
                if (comparePrices(rowPrice, getLastPrice()) == 0) {
                    book = orderMarkers.getCombinedBook(rowPrice);
                    if (book != null)
                        book.setFont(font);
                    
                    return book;
                } else {
                    book = orderMarkers.getBook(rowPrice);
                    
					if (book != null)
						book.setFont(font);
                    
					return book;
                }
            }
            
        } else if (col.equals("askVolume")) {
            return depthData.getBidVolume(askRow);
        } else if (col.equals("bidVolume")) {
            return depthData.getBidVolume(bidRow);
        } else if (col.equals("askTicks")) {
            return depthData.getAskVolume(askRow);
        } else if (col.equals("bidTicks")) {
            return depthData.getAskVolume(bidRow);
        }
        
        return null;
    }
    
    /**
     * Returns the profit or loss for the given price level, or NaN if it is not relevant.
     */
    private double profitLoss(double price) {
        
        // NaN means there is no P/L to show, which callers treat as an empty cell or no colour.
        if (position == null || position.isClosed()) {
            return Double.NaN;
        }
        
        // the net position keeps its size as the order quantity and its average price as the quantity
        double qty = position.getOrderQuantity();
        double side = (position.getSide() == Side.BUY) ? +1 : -1;
        
        // Long positions gain as the price rises and short positions gain as it falls. Example:
        // BUY, order quantity 2, getQuantity 100, price 101.5 gives +1 × 2 × 1.5 = 3.0; the same
        // position as SELL gives -3.0.
        return side * qty * (price - position.getQuantity());
    }
    
    /**
     * Formats the profit or loss at the given price for the current contract, or returns null if there is none.
     */
    private String formatProfitLoss(double price) {
        double pl = profitLoss(price);
        
        if (Double.isNaN(pl)) {
            return null;
        }
        
        // The raw price-difference amount is converted to a money value for the contract and then
        // formatted in the contract's currency.
        return instrument.getCurrency().format(ContractUtil.profitLossValue(instrument, pl));
    }
    
    /**
     * Drops any pending cell flashes and schedules a repaint through the refresh timer.
     */
    final void stopRefresh() {
        repaintHelper.clear();
        refreshTimer.scheduleRefresh();
    }
    
    /**
     * Notify any views that the contents of this model have been changed.
     */
    @Override
    public void fireTableDataChanged() {
        // A local copy is used so that startUpdates and stopUpdates reach the same object, even if
        // setMarket replaces depthData while listeners run.
        DoMTableData depthData = this.depthData;
        
        if (depthData != null) {
            depthData.startUpdates();
        }
        
        try {
            // update any dependent objects
            super.fireTableDataChanged();
        } catch (Throwable e) {
            // The failure is reported rather than rethrown so that stopUpdates below still runs.
            ErrorReporter.report(e, this.getClass(), "DOM:fire table data changed");
        }
        
        if (depthData != null) {
            depthData.stopUpdates();
        }
    }
    
    @Override
    public void onLoad(MarketDepthPreferences settings) {
        resumeDepth();
        setFrozen(false);
        Font font = FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, settings.getFontSize(), FontStyle.STYLE_PLAIN);
        orderMarkers.setFont(font);
    }
    
    @Override
    public void onLoadField(MarketDepthPreferences settings, String field) {
        
        // Only the three P/L colours are stored here, and the column visibility fields set
        // needsRebuild. Every field change, of any kind, then resumes depth, unfreezes and resets
        // the order-marker font.
        if (field.equals("PL gain color")) {
            gainColor = settings.getColor("PL gain color");
        } else if (field.equals("PL loss color")) {
            lossColor = settings.getColor("PL loss color");
        } else if (field.equals("PL breakeven color")) {
            breakevenColor = settings.getColor("PL breakeven color");
        } else if (field.equals("Show Cumulative Columns") ||
				field.equals("Show Profit/Loss") ||
				field.equals("Show Orders") ||
				field.equals("Show Mini Chart") ||
				field.equals("Show Trades Column") ||
				field.equals("Show Volume Column")) {
            
            // mark that there's been a change
            needsRebuild = true;
            
        }
        
        resumeDepth();
        setFrozen(false);
        Font font = FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, settings.getFontSize(), FontStyle.STYLE_PLAIN);
        orderMarkers.setFont(font);
    }
    
    protected double getBidPrice(int row) {
        int bidRow = getBidRow(row);
        return depthData.getRowPrice(bidRow);
    }
    
    protected double getAskPrice(int row) {
        int askRow = getAskRow(row);
        return depthData.getRowPrice(askRow);
    }
    
    protected long getAskSize(int row) {
        int askRow = getAskRow(row);
        return depthData.getAskSize(askRow);
    }
    
    protected long getBidSize(int row) {
        int bidRow = getBidRow(row);
        return depthData.getBidSize(bidRow);
    }
    
    protected long getCumulativeBid(int row) {
        int bidRow = getBidRow(row);
        return depthData.cumulativeBidSize(bidRow);
    }
    
    protected long getCumulativeAsk(int row) {
        int askRow = getAskRow(row);
        return depthData.cumulativeAskSize(askRow);
    }
    
    protected long getAskVolume(int row) {
        DoMTableData depthData = this.depthData;
        int askRow = getAskRow(row);
        // Returns 0 instead of failing when no depth data exists yet.
        return (depthData == null) ? 0 : depthData.getBidOrders(askRow);
    }
    
    protected long getAskTicks(int row) {
        DoMTableData depthData = this.depthData;
        int bidRow = getBidRow(row);
        return (depthData == null) ? 0 : depthData.getAskOrders(bidRow);
    }
    
    /**
     * Does nothing once disposed or without a premium account. With no contract the markers are
     * emptied and their tick size is cleared; otherwise they are rebuilt from the data source's
     * current order book using the contract's tick size. Headers and a repaint are refreshed
     * afterwards.
     */
    final void refreshMarkers() {
        
        if (isDisposed()) {
            return;
        }
        
        if (!FeatureGate.hasPremiumAccount()) {
            return;
        }
        
        if (depthData != null) {
			depthData.rebuildOrderPrices();
		}
        
        if (instrument == null) {
            orderMarkers.clear();
            orderMarkers.setTickSize(null);
            refreshTimer.scheduleRefresh();
            
            return;
        }
        
        // refresh the order markers for this contract
        orderMarkers.setTickSize(instrument);
        orderMarkers.updateBooks(dataSource.getOrderBook());
		
        Font font = FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, owner.getFontSize(), FontStyle.STYLE_PLAIN);
        orderMarkers.setFont(font);
        
        view.refreshHeaders();
        
        // trigger repaint of table
        refreshTimer.scheduleRefresh();
    }
    
    /**
     * Uses the same rule as the order columns in getValueAt: the combined book at the last-price
     * row and the plain book elsewhere. It returns null where the chosen side has no price.
     */
    OrderNode getOrderMarker(int mouseRow, boolean isBid) {
        
        int bidRow = getBidRow(mouseRow);
        int askRow = getAskRow(mouseRow);
        
        double bid = depthData.getRowPrice(bidRow);
        double ask = depthData.getRowPrice(askRow);
        double price = isBid ? bid : ask;
        
        if (Double.isNaN(price)) {
            return null;
        }
        
        if (comparePrices(price, getLastPrice()) == 0) {
            return orderMarkers.getCombinedBook(price);
        } else {
            return orderMarkers.getBook(price);
        }
    }
    
    /**
     * Colours a row by comparing its P/L with the P/L at the last price. Gain colour marks rows
     * whose P/L is positive and no greater than that level, loss colour marks rows whose P/L is
     * negative and no lower than it, and exactly zero P/L gets the breakeven colour. Example: long
     * 1 at 100 with last 103 gives level 3; a row at 101 (P/L 1) is gain-coloured, 104 (P/L 4) and
     * 99 (P/L -1) are not.
     */
    Color getCellColor(int mouseRow, boolean isBid) {
        
        double level = profitLoss(getLastPrice());
        int bidRow = getBidRow(mouseRow);
        int askRow = getAskRow(mouseRow);
        
        double bid = depthData.getRowPrice(bidRow);
        double ask = depthData.getRowPrice(askRow);
        double pl = profitLoss(isBid ? bid : ask);
        
        if (Double.isNaN(level) || Double.isNaN(pl)) {
            return null;
        }
        
        if (!hasPriceForSide(mouseRow, isBid)) {
            return null;
        } else if (pl == 0) {
            return breakevenColor;
        } else if (level > 0) {
            return ((pl <= level) && (pl > 0) ? gainColor : null);
        } else if (level < 0) {
            return ((pl >= level) && (pl < 0) ? lossColor : null);
        } else {
            return null;
        }
        
    }
    
    MarketDataTable getRefreshTimer() {
        return refreshTimer;
    }
    
    /**
     * True only in the "bid" or "ask" column when that row's price equals the last price by
     * comparePrices; any exception yields false.
     */
    public boolean isBidOrAskInRange(int row, int column) {
        
        try {
            
            double rowPrice;
            double lastPrice = getLastPrice();
            
            if (Double.isNaN(lastPrice)) {
                return false;
            }
            
            String columnName = getColumnName(column);
            
            if (columnName == null) {
                return false;
            }
            
            if (columnName.equals("bid")) {
                
                rowPrice = getBidPrice(row);
                
                if (Double.isNaN(rowPrice)) {
                    return false;
                }
                
                return comparePrices(rowPrice, lastPrice) == 0;
                
            } else if (columnName.equals("ask")) {
                
                rowPrice = getAskPrice(row);
                
                if (Double.isNaN(rowPrice)) {
                    return false;
                }
                
                return comparePrices(rowPrice, lastPrice) == 0;
            }
            
        } catch (Throwable e) {
            return false;
        }
        
        return false;
    }
    
    /**
     * Same test as isBidOrAskInRange, but against getHighPrice, which is NaN when no quote has
     * been set.
     */
    public boolean isBidOrAskProfitable(int row, int column) {
        
        try {
            
            double rowPrice;
            double highPrice = getHighPrice();
            
            if (Double.isNaN(highPrice)) {
                return false;
            }
            
            String columnName = getColumnName(column);
            
            if (columnName == null) {
                return false;
            }
            
            if (columnName.equals("bid")) {
                
                rowPrice = getBidPrice(row);
                
                if (Double.isNaN(rowPrice)) {
                    return false;
                }
                
                return comparePrices(rowPrice, highPrice) == 0;
            } else if (columnName.equals("ask")) {
                
                rowPrice = getAskPrice(row);
                
                if (Double.isNaN(rowPrice)) {
                    return false;
                }
                
                return comparePrices(rowPrice, highPrice) == 0;
            }
            
        } catch (Throwable e) {
            return false;
        }
        
        return false;
    }
    
    /**
     * Same test against getLowPrice. The NaN check sits before the try block, while the rest of
     * the method is guarded by it.
     */
    public boolean isBidOrAskLosing(int row, int column) {
        
        double rowPrice;
        double lowPrice = getLowPrice();
        
        if (Double.isNaN(lowPrice)) {
            return false;
        }
        
        try {
            String columnName = getColumnName(column);
            
            if (columnName == null) {
                return false;
            }
			
            if (columnName.equals("bid")) {
                rowPrice = getBidPrice(row);
                
                if (Double.isNaN(rowPrice)) {
                    return false;
                }
                
                return comparePrices(rowPrice, lowPrice) == 0;
            } else if (columnName.equals("ask")) {
                rowPrice = getAskPrice(row);
                
                if (Double.isNaN(rowPrice)) {
                    return false;
                }
                
                return comparePrices(rowPrice, lowPrice) == 0;
            }
        } catch (Throwable tr) {
            return false;
        }
        
        return false;
    }
    
    /**
     * <code>isCellInTradingRange</code> checks if the price is in trading range or not.
     *
     * @param row a <code>int</code> value
     * @param columnName a <code>String</code> value
     * @return a <code>boolean</code> value
     */
    public boolean isCellInTradingRange(int row, String columnName) {
        // Checks that the price is inside a closed range running from the depth data's
        // getLastPrice up to its getAskTotal, with both ends included. Example: bounds 99 and 102
        // accept 99 and 102 and reject 102.25. It returns false for other columns, for missing
        // data or NaN values, and, after reporting, on any exception.
        boolean isAsk;
        boolean isBid;
        
		try {
            
            if (columnName == null) {
                return false;
            }
			
            DoMTableData depthData = this.depthData;
			
            if (depthData == null) {
				return false;
            }
            
            isAsk = columnName.equals("ask");
			isBid = columnName.equals("bid");
			
            if (!isAsk && !isBid) {
				return false;
            }
			
            int rowIndex = -1;
			
            if (isAsk) {
				rowIndex = getAskRow(row);
            } else if (isBid) {
				rowIndex = getBidRow(row);
            }
			
            double cellValue = depthData.getRowPrice(rowIndex);
			
            double askPrice = depthData.getAskTotal();
			double lowPrice = depthData.getLastPrice();
			
            if (Double.isNaN(askPrice) || Double.isNaN(lowPrice) || Double.isNaN(cellValue)) {
				return false;
            }
            
			return !(Double.compare(cellValue, lowPrice) < 0 || Double.compare(cellValue, askPrice) > 0);
        } catch (Throwable e) {
			ErrorReporter.report(e, this.getClass(), "PL - check if cell is in trading range");
        }
		
        return false;
    }
    
    @Override
    public int getColumnCount() {
        return columns.getColumnCount();
    }
    
    @Override
    public String getColumnName(int column) {
        // The header value doubles as the field key that getValueAt and the range checks match on.
        return columns.getColumn(column).getHeaderValue().toString();
    }
    
    int getColumnIndexByName(String name) {
        try {
            return columns.getColumnIndex(name);
        } catch (Throwable t) {
            return -1;
        }
    }
    
    /**
     * Column widths are written to settings before ColumnPopulator runs and read back after it,
     * but only while the table is shown. invokeAndWait makes the reload wait until the populator
     * has finished on the Swing event thread.
     */
    final void refreshRows() {
        
        if (visible)
            view.saveColumnWidthsToSettings();
        
        SwingUtils.invokeAndWait(new ColumnPopulator(this));
        
        if (visible)
            view.loadColumnWidthsFromSettings();
    }
    
    /**
     * Maps field keys to translated header labels; both P/L keys share one label, unknown keys
     * come back unchanged, and null gives an empty string.
     */
    public static String getHeaderText(String field) {
        
        if (field == null)
            return "";
        
        if (field.equals("bid"))
            return Translations.getMessage("TableHeaders", "id_bid");
        else if (field.equals("ask"))
            return Translations.getMessage("TableHeaders", "id_ask");
        else if (field.equals("bidSize"))
            return Translations.getMessage("TableHeaders", "id_bid_size");
        else if (field.equals("askSize"))
            return Translations.getMessage("TableHeaders", "id_ask_size");
        else if (field.equals("cumulativeBid"))
            return Translations.getMessage("TableHeaders", "id_cumulative_bid");
        else if (field.equals("cumulativeAsk"))
            return Translations.getMessage("TableHeaders", "id_cumulative_ask");
        else if (field.equals("bidOrders"))
            return Translations.getMessage("TableHeaders", "id_bid_orders");
        else if (field.equals("askOrders"))
            return Translations.getMessage("TableHeaders", "id_ask_orders");
        else if (field.equals("bidPL"))
            return Translations.getMessage("TableHeaders", "id_offset_pl");
        else if (field.equals("askPL"))
            return Translations.getMessage("TableHeaders", "id_offset_pl");
        else
            return field;
    }
    
    /**
     * Checks whether the row has a price on the given side.
     */
    private boolean hasPrice(int row, boolean isBid) {
        
        int bidRow = getBidRow(row);
        int askRow = getAskRow(row);
        
        double rowPrice;
        
        double bid = depthData.getRowPrice(bidRow);
        double ask = depthData.getRowPrice(askRow);
        rowPrice = isBid ? bid : ask;
        
        // A NaN price marks an empty level on that side.
        if (Double.isNaN(rowPrice)) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Checks whether the row has a price on the given side.
     */
    private boolean hasPriceForSide(int row, boolean isBid) {
        return hasPrice(row, isBid);
    }
    
    @Override
    public void ancestorAdded(AncestorEvent event) {
        // Marks the table as shown and restores saved column widths; refreshRows relies on this
        // flag.
        visible = true;
        view.loadColumnWidthsFromSettings();
    }
    
    @Override
    public void ancestorMoved(AncestorEvent event) {
		// no-op
    }
    
    @Override
    public void ancestorRemoved(AncestorEvent event) {
        view.saveColumnWidthsToSettings();
        visible = false;
    }
    
    public void setHighLow(QuoteModel quote) {
        // The quote is kept here for the high/low lookups and is also handed to the current depth
        // data. A later setMarket builds new depth data without it, so the quote must be set again
        // after switching markets.
        highLow = quote;
        if (depthData != null) {
			depthData.setQuote(quote);
		}
    }
    
    public QuoteModel getHighLow() {
        return  depthData == null ? null : depthData.getQuote();
    }
    
    public double getLastPrice() {
        if (depthData != null) {
			// The last price comes from the depth data's getQuoteSpread, and is NaN while no depth
			// data exists.
			return depthData.getQuoteSpread();
		}
        return Double.NaN;
    }
    
    private double getHighPrice() {
        
        double rc = Double.NaN;
        
        if (highLow != null) {
            rc = highLow.getValueFor("hg");
        }
        
        return rc;
    }
    
    private double getLowPrice() {
        
        double rc = Double.NaN;
        
        if (highLow != null) {
            rc = highLow.getValueFor("lw");
        }
        
        return rc;
    }
    
    public double getBidTotal() {
        return depthData.getBidPrice();
    }
    
    public double getAskTotal() {
        return depthData.getAskPrice();
    }
    
    /**
     * Two NaNs compare as equal. Otherwise the contract's own comparison is used, falling back to
     * Double.compare when no contract is set. Double.compare treats NaN as greater than any
     * number, so one NaN never compares equal.
     */
    public int comparePrices(double x, double y) {
        
        if (Double.isNaN(x) && Double.isNaN(y)) {
            return 0;
        }
        
        return (instrument != null) ? instrument.compareValues(x, y) : Double.compare(x, y);
    }
    
    long getCumulativeBidTotal() {
        return depthData.getBidSizeTotal();
    }
    
    long getCumulativeAskTotal() {
        return depthData.getAskSizeTotal();
    }
    
    /**
     * With the spread visible, bid rows count down from just below the centre: with 10 display
     * rows, row 0 maps to 9 and row 9 maps to 0. Otherwise an anchor is chosen in order:
     * getAskRowIndex; then getBidRowIndex when there is a last price but no last row; then one
     * below the last row. The bid index is used when the last price sits at the edge. Rows count
     * down from the anchor, so an anchor of 5 maps row 2 to 3. Returns -1 when no anchor exists.
     */
    private int getBidRow(int row) {
		
        int rowCount = getRowCount();
        
        if (rowCount == 0) {
            return -1;
        }
        
        if (depthData.isSpreadVisible()) {
            return rowCount - row - 1;
        }
		
        int bidRow = depthData.getAskRowIndex();
		
        if (bidRow == -1 && depthData.getLastRowIndex() == -1 && hasLastPrice()) {
            bidRow = depthData.getBidRowIndex();
        }
		
        if (bidRow == -1 && depthData.getLastRowIndex() > -1) {
            bidRow = depthData.getLastRowIndex() - 1;
        }
        
        if (bidRow == -1) {
            return -1;
        }
		
        if (hasLastPrice() && isLastPriceAtEdge()) {
            bidRow = depthData.getBidRowIndex();
        }
		
        return bidRow - row;
    }
    
    private int getAskRow(int row) {
        
        int rowCount = getRowCount();
        
        if (rowCount == 0) {
            return -1;
        }
        
        if (depthData.isSpreadVisible()) {
            // With the spread visible, ask rows count up from the centre: with 10 display rows,
            // row 0 maps to 10 and row 9 maps to 19.
            return rowCount + row;
        }
        
        // The anchor is the last row index; failing that, one above the bid index when only a last
        // price exists, or one above the ask index. With the last price at the edge, the bid index
        // is used. Rows count up from the anchor, so an anchor of 7 maps row 2 to 9.
        int askRow = depthData.getLastRowIndex();
        
        if (askRow == -1 && depthData.getAskRowIndex() == -1 && hasLastPrice()) {
            askRow = depthData.getBidRowIndex() + 1;
        }
        
        if (askRow == -1 && depthData.getAskRowIndex() > -1) {
            askRow = depthData.getAskRowIndex() + 1;
        }
        
        if (askRow == -1) {
            return -1;
        }
        
        if (hasLastPrice() && isLastPriceAtEdge()) {
            askRow = depthData.getBidRowIndex();
        }
        
        return askRow + row;
    }
    
    /**
     * Check if there is still a lastPrice value stored in the depth data
     */
    private boolean hasLastPrice() {
		
        double lastPrice = depthData.getQuoteSpread();
        // A last price of zero counts as absent, as does NaN.
        return !(lastPrice == 0 || Double.isNaN(lastPrice));
    }
    
    /**
     * Check if the last price lies strictly between the bid and ask prices
     */
    private boolean isLastPriceInSpread() {
		
        double lastPrice = depthData.getQuoteSpread();
        double bid = depthData.getBidPrice();
        double ask = depthData.getAskPrice();
		
        // Strict on both sides, and false whenever any value is NaN, since NaN comparisons are
        // false.
        return (bid < lastPrice && ask > lastPrice);
    }
    
    /**
     * Checks whether the last price lies inside the spread while neither the bid nor
     * the ask side has any size at the bid row index.
     */
    private boolean isLastPriceAtEdge() {
		
        int bidRow = depthData.getBidRowIndex();
		
        if (!hasLastPrice()) {
            return false;
        }
        
        if (!isLastPriceInSpread()) {
            return false;
        }
		
        if (depthData.getAskSize(bidRow) > 0 || depthData.getBidSize(bidRow) > 0) {
            return false;
        }
		
        return true;
    }
    
    public void addListener(ViewListener l) {
        listeners.add(l);
    }
    
    public boolean isFrozen() {
        return depthData == null ? false : depthData.isEnabled();
    }
    
    /**
     * The state goes to the depth data as its enabled flag. true then notifies through
     * notifyUpdatesResumed and false through notifyUpdatesStopped, each of which first checks
     * isFrozen.
     */
    public void setFrozen(boolean lockState) {
        
        if (depthData != null)
            depthData.setEnabled(lockState);
        
        if (lockState)
            notifyUpdatesResumed();
        else
            notifyUpdatesStopped();
    }
    
    final void notifyUpdatesStopped() {
        
        if (isFrozen())
            return;
        
        // Each listener is called in its own try block, so one failing listener is reported and
        // the rest still run.
        for (ViewListener l : (Iterable<ViewListener>) listeners) {
            try {
                l.onShow();
            } catch (Exception e) {
                ErrorReporter.report(e, getClass(), "Modules/MarketDepth/DepthOfMarket/DoMTableModel - tableDataChanged");
            }
        }
    }
    
    public void notifyUpdatesResumed() {
        
        if (!isFrozen())
            return;
        
        for (ViewListener l : (Iterable<ViewListener>) listeners) {
            try {
                l.onHide();
            } catch (Exception e) {
                ErrorReporter.report(e, getClass(), "Modules/MarketDepth/DepthOfMarket - freezeScrollUpdate");
            }
        }
    }
    
    public void setUpdateMode(DrawLayer priority) {

        // A null mode or an unchanged mode is ignored, so no lock is taken for it.
        if(priority == null || updateMode == priority) return;

        synchronized(lock) {
            updateMode = priority;
            if(depthData != null) {
                depthData.setPriority(priority);
            }
        }

    }
    
    public void pauseDepth() {
        if(depthData != null) {
            // Both pause and resume only delegate to the current depth data and do nothing until
            // setMarket has created it.
            depthData.startRefresh();
        }
    }
    
    public void resumeDepth() {
        if(depthData != null) {
			depthData.stopRefresh();
		}
    }
    
    public void markDirty() {
        dirty = true;
    }
    

    // The state of a replace sent from a dragged order and not yet answered. Nothing in this build sets it.
    private Object pendingState;

    /**
     * Resets the pending drag state to none.
     */
    public void clearPendingState() {
        pendingState = null;
    }

}
