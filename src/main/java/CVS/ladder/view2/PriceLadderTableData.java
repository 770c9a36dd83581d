package CVS.ladder.view2;

import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.collections.DoubleList;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceTicks;
import CVS.contract.TickSizeResolver;
import CVS.ladder.view.PriceListUtil;
import CVS.book.proxy.BookEventListener;
import CVS.book.proxy.BookLayer;
import CVS.book.proxy.BookLevel;
import CVS.book.proxy.BookProxy;
import CVS.book.proxy.DispatchListener;
import CVS.book.proxy.EventDispatcher;
import CVS.book.proxy.LadderActions;
import CVS.book.proxy.LadderPreferences;
import CVS.book.proxy.LadderSessionListener;
import CVS.book.proxy.LayerTarget;
import CVS.book.proxy.LayerTransferTask;
import CVS.book.proxy.ProxyCallback;
import CVS.book.proxy.ProxyKey;
import CVS.book.proxy.SuspendSessionMonitor;
import CVS.orderentry.OrderEntryProxy;
import CVS.dom.connection.CVSOrder;
import CVS.order.text.OrderEntryUtilities;
import CVS.quotes.BookMode;
import CVS.quotes.DefaultDataFactory;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuoteModel;
import CVS.quotes.RoundLotStudy;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

/**
 * Price ladder data model.
 */
public class PriceLadderTableData
    extends LifecycleObject
    implements ProxyCallback,
               DispatchListener,
               LadderActions,
               LayerTarget
{

    /** Table id counter */
    private static byte idCounter = 0;

    /** Unique identifier */
    private String tableId;

    /** Quoted contract reference */
    private Contract priceScale;

    /** Price increment */
    private double priceIncrement;

    /** Order price list */
    private DoubleList orderPrices;

    /** Quote model */
    private QuoteModel quote;

    /** Quote listeners */
    private ObjectList listeners;

    /** Order entry source */
    private OrderEntryProxy orderBookSource;

    /** Chart event notifier */
    private EventDispatcher notifier;

    /** Top price */
    private double topPrice = Double.NaN;

    /** Bottom price */
    private double bottomPrice = Double.NaN;

    /** Quote rounding tick */
    private double quoteTick = Double.NaN;

    /** Implied quote */
    private boolean impliedQuote = false;

    /** Quote updating */
    private boolean quoteUpdating;

    /** Rebuild in progress */
    boolean rebuilding;

    /** Price range near the top and the bottom */
    private int nearbyTicks = 5;

    /** Auto-fill data */
    private boolean autoFill = true;

    /** Book proxy */
    private BookProxy bookProxy;

    /** Quote session monitor */
    private SuspendSessionMonitor quoteBinding;

    /** Table data */
    private BookLayer tableData;

    /** Frozen table data */
    private BookLayer frozenData;

    /** Refresh task */
    private LayerTransferTask refreshTask;

    /** Settings */
    private LadderPreferences config;

    /** Quote listener */
    private LadderSessionListener quoteListener;

    /** Put color on the fore or the background */
    private ColorLayer mode = ColorLayer.FORE;

    /** Update received during a rebuild */
    private boolean pendingUpdate;

    /** Creates the default data model
     * @param orderBookSource order-book source
     * @param priceScale price-scale
     * @param preferences chart preferences
     * @param mode cell coloring mode
     */
    public PriceLadderTableData(OrderEntryProxy orderBookSource, Contract priceScale, CVS.ladder.view.MarketDepthPreferences preferences, ColorLayer mode)
    {
        // Setup
        super();
        // Construction never throws. Any failure is reported at the end, and fields assigned after
        // the failing step keep their defaults.
        this.mode = mode;

        // Verify/initialize
        try
        {
            // Initialize
            this.tableId = generateId();
            // The dispatcher is created first because the preferences, the session listener and
            // the book proxy all receive it.
            this.notifier = new EventDispatcher(this);        
            this.config = new LadderPreferences(preferences.getSettings(), notifier, this);
            this.quoteListener = new LadderSessionListener(notifier);        
            this.tableData = new BookLayer(priceScale);
            this.frozenData = new BookLayer(priceScale);
            this.refreshTask = new LayerTransferTask(tableData, frozenData, this);
            // The repeating refresh task is registered in the MD-Data group; release removes it
            // from that same group.
            TimerRegistry.getInstance().getGroup("MD-Data").attachRepeating(refreshTask, 10, 10);
            this.orderPrices = new DoubleList();
            this.orderBookSource = orderBookSource;
            this.priceScale = priceScale;
            this.listeners = new ObjectList(1);
            // Without a contract, symbol ' ' and a NaN tick are passed, which sends
            // computeTickSize to its default branch.
            this.priceIncrement = computeTickSize(priceScale != null ? priceScale.getPriceSymbol() : ' ', priceScale != null ? priceScale.getTickSize() : Double.NaN);
            // NaN or zero would make getTickIndex divide by zero or NaN, so the increment falls
            // back to 1.
            if (Double.isNaN(priceIncrement) || Double.compare(priceIncrement, 0) == 0) this.priceIncrement = 1;
            this.quoteBinding = new SuspendSessionMonitor();

            // Book proxy
            if (priceScale != null)
            {
                // The book proxy exists only with a contract, and every later use of bookProxy
                // checks for null.
                ProxyKey key = new ProxyKey(config.getBookType(), config.getLimitDepth(), config.getDepthLimitValue());
                this.bookProxy = new BookProxy(getId(), priceScale, key, mode, notifier, this);
                updateCommonFields(true, false);        
            }

            // Finish
            onDepthChanged();
            notifier.markReset();
        }

        // Create exception
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - create table data");
        }
    }


    /**
     * Release the table data
     */
    @Override
    public void release()
    {

        // Check
        if (isReleased2()) return;

        // Release resources
        try
        {
            // Sources are detached and the refresh task stopped before the two layers it was given
            // are released. One try covers the whole sequence, so a failure skips the remaining
            // steps, but super.release() still runs.
            quoteBinding.release();
            if (bookProxy != null)
            {
                bookProxy.release();
                bookProxy = null;
            }
            if (quote != null)
            {
                quote.removeListener(quoteListener);
                quote = null;
            }
            // Removed from the group it was attached to in the constructor, then cancelled.
            TimerRegistry.getInstance().getGroup("MD-Data").removeTask(refreshTask);
            refreshTask.cancelSafely();
            tableData.release();
            frozenData.release();
            orderPrices.close();
            listeners.release();
            orderBookSource = null;
            quoteListener.release();
            notifier.release();
            config.release();
        }

        // Close exception
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - release table data");
        }

        // Finish
        super.release();

    }


    /**
     * Generate a unique id
     * @return new id
     */
    private String generateId()
    {
        // idCounter is a byte shared by all instances. Ids run PL-0 to PL-127, then PL--128 up to
        // PL--1, and repeat after 256 tables.
        return "PL-" + String.valueOf(idCounter++);
    }


    /**
     * Get table id
     * @return id
     */
    public String getId()
    {
        return tableId;
    }


    // ---------------------------------
    // Table model
    // ---------------------------------

    /**
     * Number of rows
     * @return rows
     */
    public int getRowCount()
    {
        // All public readers use frozenData, the view copy. Book and quote events write tableData,
        // the work copy, under its monitor.
        return frozenData.getRowCount();
    }


    /**
     * Get row object
     * @param r row number
     * @return quote
     */
    private Quote getRow(int r)
    {
        return frozenData.getRow(r);
    }


    /**
     * Get cumulative ask size (value)
     * @param row row number
     * @return value
     */
    public String getCumulativeAskText(int row)
    {
        // Zero is shown as an empty cell.
        int value = getCumulativeAskSize(row);
        return value == 0 ? "" : String.valueOf(value);
    }


    /**
     * Get cumulative bid size (value)
     * @param row row number
     * @return value
     */
    public String getCumulativeBidText(int row)
    {
        int value = getCumulativeBidSize(row);
        return value == 0 ? "" : String.valueOf(value);
    }


    /**
     * Get table price data
     * @param r row number
     * @return price text
     */
    public String getPriceText(int r)
    {
        Quote row = getRow(r);
        if (row == null) return null;
        return row.getLabel();
    }


    /**
     * Get table price data
     * @param r row number
     * @return price value
     */
    public double getPrice(int r)
    {
        Quote row = getRow(r);
        if (row == null) return Double.NaN;
        return row.getValue();
    }


    /**
     * Get table ask data
     * @param r row number
     * @return ask note
     */
    public String getAskNote(int r)
    {
        Quote row = getRow(r);
        if (row == null) return null;
        return row.getText();
    }


    /**
     * Get table ask data
     * @param r row number
     * @return ask value
     */
    public long getAskSize (int r)
    {
        Quote row = getRow(r);
        if (row == null) return 0;
        return row.getQuantity();
    }


    /**
     * Get ask count
     * @param row row number
     * @return value
     */
    public long getAskCount(int row)
    {
        Quote obj = getRow(row);
        if (obj == null) return 0;
        return obj.getExtra();
    }


    /**
     * Get table bid data
     * @param r row number
     * @return bid note
     */
    public String getBidNote(int r)
    {
        Quote row = getRow(r);
        if (row == null) return null;
        return row.getAltText();
    }


    /**
     * Get table bid data
     * @param r row number
     * @return bid value
     */
    public long getBidSize(int r)
    {
        Quote row = getRow(r);
        if (row == null) return 0;
        return row.getAltQuantity();
    }


    /**
     * Get bid count
     * @param row row number
     * @return value
     */
    public long getBidCount(int row)
    {
        Quote obj = getRow(row);
        if (obj == null) return 0;
        return obj.getAltExtra();
    }


    /**
     * Get ask order size
     * @param row row number
     * @return value
     */
    public long getAskOrderSize(int row)
    {
        Quote obj = getRow(row);
        if (obj == null) return 0;
        return obj.getTime();
    }


    /**
     * Get ask order count
     * @param row row number
     * @return value
     */
    public long getAskOrderCount(int row)
    {
        Quote obj = getRow(row);
        if (obj == null) return 0;
        return obj.getCount();
    }


    /**
     * Get cumulative ask size
     * @param row row number
     * @return ask value
     */
    public int getCumulativeAskSize(int row)
    {
        int value = 0;
        // Rows are in ascending price order. A row without an ask size shows no total. Otherwise
        // asks are summed from this row to the last row, counting only rows with ask text.
        // Example: asks 10, 20 and 5 at rows 3, 4 and 5 give 35 at row 3 and 25 at row 4.
        if (getAskSize(row) == 0) return 0;
        for (int j=row; j<getRowCount(); j++)
        {
            Quote obj = getRow(j);
            if (obj != null && obj.hasText()) value += obj.getQuantity();
        }
        return value;
    }


    /**
     * Get cumulative bid size
     * @param row row number
     * @return bid value
     */
    public int getCumulativeBidSize(int row)
    {
        int value = 0;
        // Bids are summed from row 0 through this row, counting only rows with bid text. A row
        // without a bid size shows nothing.
        if (getBidSize(row) == 0) return 0;
        for (int j=0; j<getRowCount() && j<=row; j++)
        {
            Quote obj = getRow(j);
            if (obj != null && obj.hasAltText()) value += obj.getAltQuantity();
        }
        return value;
    }


    /**
     * Set auto-fill mode
     */
    public void enableAutoFill()
    {
        if (autoFill) return;
        else
        {
            // Clearing both bounds makes the next full copy skip the fill and trim step, which
            // needs both previous bounds.
            topPrice = Double.NaN;
            bottomPrice = Double.NaN;            
            autoFill = true;
        }
    }


    /**
     * Disable auto-fill mode
     */
    public void disableAutoFill()
    {
        autoFill = false;
    }


    /**
     * Add a data model listener
     * @param listener listener
     */
    public void addListener(ChartRangeHandler listener)
    {
        listeners.add(listener);
    }


    /**
     * Remove a data model listener
     * @param listener listener
     */
    public void removeListener(ChartRangeHandler listener)
    {
        listeners.removeIdentity(listener);
    }


    /**
     * Notify the listeners that the data changed.
     */
    private void notifyDataChanged()
    {
        // Listeners are not called while no quote is set. A failing listener is reported and the
        // rest still run.
        if (quote == null) return;
        for (int i=0; i<listeners.size(); i++)
        {
            ChartRangeHandler handler = (ChartRangeHandler) listeners.get(i);
            try
            {
                handler.reset();
            }
            catch(Exception e)
            {
                // Problem dispatching update event.
                ErrorReporter.report(e, getClass(), "Modules/MarketDepth/PriceLadder/PriceLadderTableData - dataChanged");
            }
        }
    }


    /**
     * This method is only invoked by the onValueChanged() hook.
     */
    private void notifyInsideMarketChanged(double best, double quoted)
    {
        if (quote == null) return;
        for (int i=0; i<listeners.size(); i++)
        {
            ChartRangeHandler handler = (ChartRangeHandler) listeners.get(i);
            try
            {
                handler.rangeChanged(best, quoted);
            }
            catch(Exception e)
            {
                // Problem dispatching update event.
                ErrorReporter.report(e, getClass(), "Modules/MarketDepth/PriceLadder/PriceLadderTableData - insideMarketChanged");
            }
        }
    }


    /**
     * Get a tick-size consistent index for this row.
     * @param row row number
     * @return scaled price index (rounded to nearest full increment)
     */
    public long getTickIndex(int row)
    {
        Quote obj = getRow(row);
        // Rows without a price fall back to their row number. Otherwise the index is round(value /
        // priceIncrement + 0.51). With an increment of 0.25, 100.00 and 100.10 both give 401,
        // while 100.25 gives 402.
        if (obj == null || !obj.hasValue()) return row;
        else if (Double.isNaN(priceIncrement)) return row;
        else return Math.round(obj.getValue() / priceIncrement + 0.51);
    }


    /**
     * Apply the appropriate tick-size calculation based on the price and the symbol
     */
    private double computeTickSize(char keyMonth, double price)
    {
        // Symbols listed here are taken as they stand. The first group multiplies the contract
        // tick by 4 and the second by 2. Any other symbol, including the ' ' passed when there is
        // no contract, takes the default branch.
        switch(keyMonth)
        {
            case 'E':
            case 'F':
            case 'J':
            case 'M':
            case 'O':
            case 'Q':
            case 'R':
            case 'S':
            case 'T':
            case 'V':
            case 'W':
            case 'X':
            case 'Z':
                {
                    return price * 4;
                }
            case 'H':
            case 'U':
            case 'Y':
                {
                    return price * 2;
                }
            default:
                {
                    // Normal operation
                    double tick = 1;
                    while (tick <= price) tick *= 10;
                    // tick is the first power of ten above price, and n is how many prices fit in
                    // it. Examples: 0.01 gives n 100, 100>>2 = 25 is odd, so the result is 0.05.
                    // 0.05 gives n 20, 5 is odd, so 0.25. 0.125 gives n 8, 2 is even and 8 is not
                    // a power of ten, so 0.5. 0.1 gives n 10, 2 is even but 10 is a power of ten,
                    // so 0.5. 2 gives tick 10 and n 5, so 10.
                    long n = Math.round(tick / price);
                    // n below 5 covers prices such as 0.25 (n 4), 0.5 (n 2), NaN (Math.round gives
                    // 0) and negative prices; all of them return a flat 1. A price of 0 makes n
                    // Long.MAX_VALUE and the result 0, which the constructor replaces with 1.
                    if (n < 5) return 1;
                    if ((n >> 2) % 2 == 0 && !isPowerOfTen(n)) return 4 * price;
                    return 5 * price;
                }
        }
    }


    /**
     * Check if this is a power-of-ten number
     */
    private boolean isPowerOfTen(long n)
    {
        // 1 counts as a power of ten; zero and negatives do not. 100 reduces to 1 and passes,
        // while 20 stops at 2 and fails.
        if (n < 1) return false;
        while(n > 1)
        {
            if (n % 10 == 0) n /= 10;
            else return false;
        }
        return true;
    }


    // ---------------------------------
    // Object model
    // ---------------------------------

    /**
     * Quote reference
     * @return quote
     */
    public QuoteModel getQuote()
    {
        return quote;
    }


    /**
     * Set the quote model for this contract. Remove the previously configured model.
     * @param quote quote
     */
    public void setQuote(QuoteModel quote)
     {
        // The old quote loses its listener before the swap. The new quote is attached only after
        // the initial onChanged pass below.
        try
        {
            if (this.quote!= null) this.quote.removeListener(quoteListener);
            this.quote = quote;
            quoteBinding.suspendSession(quote);
            // Without a quote, quoteTick stays NaN, which turns off the auto-fill fill and trim
            // step in updateTable.
            this.quoteTick = (quote == null ? Double.NaN : quote.getUnderlying().getTickSize());
            this.impliedQuote = false;
            // Spread quotes and DefaultDataFactory quotes read price and size from mode-specific
            // fields (see quotePriceOf).
            if (quote instanceof RoundLotStudy) impliedQuote = true;
            else if (quote instanceof DefaultDataFactory) impliedQuote = true;
            // Makes updateTable take the full-copy branch if onChanged rebuilds. onChanged
            // rebuilds only when the quote price changed.
            this.quoteUpdating = true;
            onChanged();
            quoteUpdating = false;
            if (this.quote != null) this.quote.addListener(quoteListener);
        }

        // Hook exception
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - set quote in table data");
        }
    }


    // ---------------------------------------------------
    // Row modifiers
    // ---------------------------------------------------
    /**
     * Add a price level to the table if it is missing.
     */
    private boolean addPriceLevel(double value)
    {
        // Adds an empty row only. If the price already has a row, both notes are empty, so
        // upsertRow keeps its sizes and refreshes only the order volumes.
        return upsertRow(value, 0, 0, "", 0, 0, "");
    }
    
    /**
     * Update the row at the given price or insert a new one.
     * @return false if an existing row was updated or the price is unavailable
     */
    private boolean upsertRow(double value, long quantity, long extra, String note, long altQuantity, long altExtra, String altNote)
    {
        // Check availability
        Contract contract = this.priceScale;
        // With no price or no contract, nothing is added and false is returned.
        if (Double.isNaN(value) || contract == null)
        {
            return false;
        }

        // Add or update a row. Do not notify change
        try
        {
            // Check for row by value (might be a placeholder)
            Quote row = null;
            int count;
            int l;
            int h;
            // Binary search over rows kept in ascending price order. Equality is decided by
            // contract.compareValues, not ==.
            synchronized(tableData)
            {
                count = tableData.getRowCount();
                l = 0;
                h = count - 1;
                while(l <= h)
                {
                    int p = ((l + h) >> 1);
                    Quote q = tableData.getRow(p);
                    int c = contract.compareValues(q.getValue(), value);
                    if (c > 0)
                    {
                        h = p - 1;
                        continue;
                    }
                    if (c >= 0)
                    {
                        row = q;
                        break;
                    }
                    l = p + 1;
                }
            }

            // Update
            if (row != null)
            {
                // Take the text not null/empty as the basis
                boolean cNote = note != null && note.trim().length() != 0;
                // A side counts as present only when its note has non-blank text. When only one
                // side is present, the other side is zeroed. When both are empty, the sizes stay
                // as they are.
                boolean aNote = altNote != null && altNote.trim().length() != 0;

                // If both notes are valid, set both values
                if (cNote && aNote)
                {
                    row.setAltQuantity(altQuantity, altExtra, altNote);
                    row.setQuantity(quantity, extra, note);
                }

                // Only the counter is valid, so the bid should be zero
                else if (cNote)
                {
                    row.setQuantity(quantity, extra, note);
                    row.setAltQuantity(0, 0, "");
                }

                // Only the bid is valid, so the ask should be zero
                else if (aNote)
                {
                    row.setAltQuantity(altQuantity, altExtra, altNote);
                    row.setQuantity(0, 0, "");
                }

                // No change
                row.setTime(bookProxy == null ? 0 : bookProxy.getAskVolumeAt(row.getValue()));
                row.setCount(bookProxy == null ? 0 : bookProxy.getBidVolumeAt(row.getValue()));
                return false;
            }

            // Insert
            else
            {
                // Find the place using binary search result
                int index;
                // After the search, l is the first row priced above value, so inserting there
                // keeps ascending order. l equal to count appends, and 0 makes a new first row.
                if (l >= count) index = count;
                else if (h < 0) index = 0;
                else index = l;
                String label = PriceConverter.formatPrice(contract, value);
                row = new Quote(value, label);
                row.setQuantity(quantity, extra, note);
                row.setAltQuantity(altQuantity, altExtra, altNote);
                row.setTime(bookProxy == null ? 0 : bookProxy.getAskVolumeAt(row.getValue()));
                row.setCount(bookProxy == null ? 0 : bookProxy.getBidVolumeAt(row.getValue()));
                synchronized(tableData) { tableData.insertRow(row, index); };
            }
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass());
        }
        // Reached after an insert, and also after a reported exception.
        return true;
    }


    /**
     * Clear all sizes in the data model.
     */
    private void clearSizes()
    {
        // Zeroes both sides with null notes but keeps every row, so the following pass decides
        // which rows stay.
        try
        {
            synchronized(tableData)
            {
                for (int i=0; i<tableData.getRowCount(); i++)
                {
                    Quote row = tableData.getRow(i);
                    if (row != null)
                    {
                        row.setAltQuantity(0, 0, null);
                        row.setQuantity(0, 0, null);             
                    }
                }                
            }
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass());
        }
    }


    /**
     * Update row if one already exists at a given price. Otherwise return false.
     * @param value price to test
     * @param quantity quantity
     * @param extra extra
     * @param note note
     * @param altQuantity counter quantity
     * @param altExtra counter extra
     * @param altNote counter note
     * @return true if a row was updated, and false if not
     */
    private boolean updateRowIfExists(double value, long quantity, long extra, String note, long altQuantity, long altExtra, String altNote)
    {
        // Unlike upsertRow, both sides are overwritten unconditionally, so an empty side here
        // clears that side of the row. tableData is not locked here; the callers inside
        // updateTable hold its monitor.
        try
        {
            // Find a row at this price
            Quote row = tableData.findRow(value);
            if (row == null) return false;
            row.setQuantity(quantity, extra, note);
            row.setAltQuantity(altQuantity, altExtra, altNote);
            row.setTime(bookProxy == null ? 0 : bookProxy.getAskVolumeAt(row.getValue()));
            row.setCount(bookProxy == null ? 0 : bookProxy.getBidVolumeAt(row.getValue()));
            return true;
        }
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass());
            return false;
        }
    }


    /**
     * <P>Update the table contents based on the book model required for this contract.</P>
     * @param book book model
     */
    private void updateTable(BookProxy book)
    {
        // Always runs with tableData's monitor held, since onChanged, onUpdated and unfreeze call
        // it inside synchronized(tableData). There are three paths. While rebuilding, rows are
        // only updated or inserted, never cleared or removed. When quoteUpdating is set (setQuote,
        // onReset, onColumnsChanged) or the outermost book prices moved, the table is rebuilt from
        // scratch. Otherwise sizes are reset and re-applied to the existing rows. The book levels
        // are rebuilt first, so every price and level read below comes from the rebuilt book.
        try
        {

            // Update proxy table
            book.rebuildLevels();

            // Set updated
            boolean updated = quoteUpdating;

            // Calculate boundary prices
            double closePrice = computeWorstAsk();
            double lowPrice = computeWorstBid();
            // A change in the worst ask or the worst bid also forces the full copy. The new
            // extremes are stored for the next comparison.
            if (priceScale.compareValues(tableData.closePrice, closePrice) != 0 
                    || priceScale.compareValues(tableData.lowPrice, lowPrice) != 0)
            {
                updated = true;
                tableData.closePrice = closePrice;
                tableData.lowPrice = lowPrice;
            }

            // Valid data
            tableData.complete = isDataValid();

            // Do the arbitration inside the loop
            boolean arbitrateMode = false;
            // Arbitrate mode is set only when both best prices exist and the best bid is at or
            // above the best ask. Only then can a bid level and an ask level share a price. So
            // each side's pass also copies the opposite level at that price; otherwise the row
            // update would write the other side as zero and the ask pass would wipe what the bid
            // pass wrote.
            if (tableData.complete)
            {
                double bestBid = book.getPrice(0, true);
                double bestAsk = book.getPrice(0, false);
                if (!Double.isNaN(bestBid) && !Double.isNaN(bestAsk) && priceScale.compareValues(bestBid, bestAsk) >= 0)
                {
                    arbitrateMode = true;
                }
            }

            // Perform thread safe update of the table contents
            if (rebuilding)
            {
                // Clear the sizes of the individual increments
                clearSizes();

                // Apply updates
                for (int i=0; i<book.getLevelCount(); i++)
                {
                    // Best Bid
                    BookLevel levelBid = book.getLevel(i, true);
                    if (levelBid != null && levelBid.getVolume() > 0)
                    {
                        double price = levelBid.getPrice();
                        long size = levelBid.getVolume();
                        long count = levelBid.getImpliedVolume();
                        String note = levelBid.getText();

                        // Get ask
                        long askSize = 0;
                        long askCount = 0;
                        String askNote = "";
                        if (arbitrateMode)
                        {
                            int ai = book.findAskIndex(price);
                            if (ai != -1)
                            {
                                BookLevel levelAsk = book.getLevel(ai, false);
                                if (levelAsk != null)
                                {
                                    askSize = levelAsk.getVolume();
                                    askCount = levelAsk.getImpliedVolume();
                                    askNote = levelAsk.getText();
                                }
                            }
                        }

                        // Update
                        if (!updateRowIfExists(price, size, count, note, askSize, askCount, askNote))
                        {
                            upsertRow(price, size, count, note, askSize, askCount, askNote);
                        }
                    }

                    // Best Ask
                    BookLevel levelAsk = book.getLevel(i, false);
                    if (levelAsk != null && levelAsk.getVolume() > 0)
                    {
                        double price = levelAsk.getPrice();
                        long size = levelAsk.getVolume();
                        long count = levelAsk.getImpliedVolume();
                        String note = levelAsk.getText();

                        // Get bid
                        long bidSize = 0;
                        long bidCount = 0;
                        String bidNote = "";
                        if (arbitrateMode)
                        {
                            int ai = book.findBidIndex(price);
                            if (ai != -1)
                            {
                                BookLevel matchedBid = book.getLevel(ai, true);
                                if (matchedBid != null)
                                {
                                    bidSize = matchedBid.getVolume();
                                    bidCount = matchedBid.getImpliedVolume();
                                    bidNote = matchedBid.getText();
                                }
                            }
                        }

                        // Update
                        if (!updateRowIfExists(price, bidSize, bidCount, bidNote, size, count, note))
                        {
                            upsertRow(price, bidSize, bidCount, bidNote, size, count, note);
                        }
                    }

                }
            }

            // Copying full table. This can happen on updates
            else if (updated)
            {
                // Core operation
                tableData.clearRows();
                // Rows were cleared just above. From here the table is rebuilt in order: book
                // levels, the quote price, gap rows, order prices, and finally the auto-fill
                // adjustment against the previous bounds.
                double bestAsk = book.getPrice(0, false);
                double bestBid = book.getPrice(0, true);
                for (int i=0; i<book.getLevelCount(); i++)
                {
                    // Best Bid
                    BookLevel levelBid = book.getLevel(i, true);
                    if (levelBid != null && levelBid.getVolume() > 0)
                    {
                        double price = levelBid.getPrice();
                        long size = levelBid.getVolume();
                        long count = levelBid.getImpliedVolume();
                        String note = levelBid.getText();

                        // Get ask
                        long askSize = 0;
                        long askCount = 0;
                        String askNote = "";
                        if (arbitrateMode)
                        {
                            int ai = book.findAskIndex(price);
                            if (ai != -1)
                            {
                                BookLevel levelAsk = book.getLevel(ai, false);
                                if (levelAsk != null)
                                {
                                    askSize = levelAsk.getVolume();
                                    askCount = levelAsk.getImpliedVolume();
                                    askNote = levelAsk.getText();
                                }
                            }
                        }

                        // Update
                        upsertRow(price, size, count, note, askSize, askCount, askNote);
                    }

                    // Best Ask
                    BookLevel levelAsk = book.getLevel(i, false);
                    if (levelAsk != null && levelAsk.getVolume() > 0)
                    {
                        double price = levelAsk.getPrice();
                        long size = levelAsk.getVolume();
                        long count = levelAsk.getImpliedVolume();
                        String note = levelAsk.getText();

                        // Get bid
                        long bidSize = 0;
                        long bidCount = 0;
                        String bidNote = "";
                        if (arbitrateMode)
                        {
                            int ai = book.findBidIndex(price);
                            if (ai != -1)
                            {
                                BookLevel matchedBid = book.getLevel(ai, true);
                                if (matchedBid != null)
                                {
                                    bidSize = matchedBid.getVolume();
                                    bidCount = matchedBid.getImpliedVolume();
                                    bidNote = matchedBid.getText();
                                }
                            }
                        }

                        // Update
                        upsertRow(price, bidSize, bidCount, bidNote, size, count, note);
                    }

                }

                // Keep the quote price visible
                double wip = tableData.lastPrice;
                // The quote price keeps a row even when the book has no size there.
                if (!Double.isNaN(wip)) {
                    addPriceLevel(wip);
                }

                // See if data should be added
                boolean added = tableData.getRowCount() > 0;
                // Gap fill needs at least one of best ask, best bid or quote price, at least one
                // row already present, and the fill-gaps preference.
                boolean fill = !(Double.isNaN(bestAsk) && Double.isNaN(bestBid) && Double.isNaN(wip)) && added && config.getFillGaps() && priceScale != null;

                // Add rows for the default region
                if (fill) {
                    // A missing side falls back to the quote price, then to the other side.
                    // Example: no bid, ask 101 and no quote price give top and bottom both 101.
                    double bestTop = (Double.isNaN(bestBid) ? wip : bestBid);
                    double bestBottom = (Double.isNaN(bestAsk) ? wip : bestAsk);
                    if (Double.isNaN(bestTop)) { bestTop = bestBottom; }
                    if (Double.isNaN(bestBottom)) { bestBottom = bestTop; }
                    fillGaps(priceScale, book, bestTop, bestBottom, config.getLimitGapsValue());
                }

                // Include order prices
                includeOrderPrices();

                // Capture top and bottom data
                if (autoFill) {

                    // recentTop and recentBottom are this pass's bounds. topPrice and bottomPrice
                    // still hold the previous pass's bounds, because they are reassigned only at
                    // the end of updateTable.
                    Quote topObj = tableData.getFirstRow();
                    double recentTop = topObj != null ? topObj.getValue() : Double.NaN;
                    Quote bottomObj = tableData.getLastRow();
                    double recentBottom = bottomObj != null ? bottomObj.getValue() : Double.NaN;

                    // Fill or trim rows relative to the previous top and bottom prices
                    if (fill && !Double.isNaN(topPrice) && !Double.isNaN(bottomPrice) && !Double.isNaN(quoteTick)) {

                        // Top gap
                        if (!Double.isNaN(recentTop) && (priceScale.compareValues(Math.abs(recentTop - topPrice), nearbyTicks * quoteTick) <= 0)) {
                            // A higher first row means rows below it were lost. Prices from the
                            // previous top up to, but not including, the new top are added back
                            // one tick at a time. The step uses the contract tick table when one
                            // exists and quoteTick otherwise.
                            int dir = priceScale.compareValues(recentTop, topPrice);
                            if (dir > 0) {
                                // Fill the missing prices in the data model
                                if (TickSizeResolver.getInstance().hasTickKey(priceScale)) {
                                    for (double price=topPrice; priceScale.compareValues(price, recentTop) < 0; price = PriceTicks.addTicks(priceScale, price, 1)) {
                                        addPriceLevel(price);
                                    }
                                }
                                else {
                                    for (double price=topPrice; priceScale.compareValues(price, recentTop) < 0; price += quoteTick) {
                                        addPriceLevel(price);
                                    }
                                }
                            }
                            else if (dir < 0) {
                                // Remove leading placeholder rows without sizes or orders above the previous top
                                while(tableData.getRowCount() > 0) {
                                    Quote placeholder = tableData.getFirstRow();
                                    // A lower first row: leading rows below the previous top are
                                    // removed while they have no size on either side and no open
                                    // order price. The first row that fails this test stops the
                                    // trim.
                                    if (!(placeholder.getAltQuantity() > 0 || placeholder.getQuantity() > 0) 
                                            && findOrderPriceIndex(placeholder.getValue(), orderPrices) < 0
                                                && priceScale.compareValues(placeholder.getValue(), topPrice) < 0) {
                                        tableData.removeRow(placeholder);
                                    }
                                    else break;
                                }
                            }
                        }

                        // Bottom gap
                        if (!Double.isNaN(recentBottom) && (priceScale.compareValues(Math.abs(recentBottom - bottomPrice), nearbyTicks * quoteTick) <= 0)) {                    
                            int dir = priceScale.compareValues(recentBottom, bottomPrice);
                            // Mirror of the top. A higher last row trims empty trailing rows above
                            // the previous bottom. A lower last row adds prices from one tick past
                            // it up to and including the previous bottom.
                            if (dir > 0) {
                                while(tableData.getRowCount() > 0) {
                                    Quote placeholder = tableData.getLastRow();
                                    if (!(placeholder.getAltQuantity() > 0 || placeholder.getQuantity() > 0)
                                            && findOrderPriceIndex(placeholder.getValue(), orderPrices) < 0
                                                && priceScale.compareValues(placeholder.getValue(), bottomPrice) > 0) {
                                        tableData.removeRow(placeholder);
                                    }
                                    else break;
                                }
                            }
                            else if (dir < 0) {
                                // Fill the missing prices in the data model
                                if (TickSizeResolver.getInstance().hasTickKey(priceScale)) {
                                    for (double price = PriceTicks.addTicks(priceScale, recentBottom, 1); priceScale.compareValues(price, bottomPrice) <= 0;) {
                                        addPriceLevel(price);
                                        price = PriceTicks.addTicks(priceScale, price, 1);
                                    }                            
                                }
                                else {
                                    for (double price=(recentBottom + quoteTick); priceScale.compareValues(price, bottomPrice) <= 0; price += quoteTick) {
                                        addPriceLevel(price);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Update specific values
            else
            {
                // Clear old values for both sides
                clearSizes();

                // Apply updates
                for (int i=0; i<book.getLevelCount(); i++)
                {
                    // Best Bid
                    BookLevel levelBid = book.getLevel(i, true);
                    // Incremental pass: sizes were zeroed above but every row kept. Each level is
                    // re-applied through upsertRow, which inserts prices that are new.
                    if (levelBid != null && levelBid.getVolume() > 0)
                    {
                        double price = levelBid.getPrice();
                        long size = levelBid.getVolume();
                        long count = levelBid.getImpliedVolume();
                        String note = levelBid.getText();

                        // Get ask
                        long askSize = 0;
                        long askCount = 0;
                        String askNote = "";
                        if (arbitrateMode)
                        {
                            int ai = book.findAskIndex(price);
                            if (ai != -1)
                            {
                                BookLevel levelAsk = book.getLevel(ai, false);
                                if (levelAsk != null)
                                {
                                    askSize = levelAsk.getVolume();
                                    askCount = levelAsk.getImpliedVolume();
                                    askNote = levelAsk.getText();
                                }
                            }
                        }

                        // Upsert
                        upsertRow(price, size, count, note, askSize, askCount, askNote);
                    }

                    // Best Ask
                    BookLevel levelAsk = book.getLevel(i, false);
                    if (levelAsk != null && levelAsk.getVolume() > 0)
                    {
                        double price = levelAsk.getPrice();
                        long size = levelAsk.getVolume();
                        long count = levelAsk.getImpliedVolume();
                        String note = levelAsk.getText();

                        // Get bid
                        long bidSize = 0;
                        long bidCount = 0;
                        String bidNote = "";
                        if (arbitrateMode)
                        {
                            int ai = book.findBidIndex(price);
                            if (ai != -1)
                            {
                                BookLevel matchedBid = book.getLevel(ai, true);
                                if (matchedBid != null)
                                {
                                    bidSize = matchedBid.getVolume();
                                    bidCount = matchedBid.getImpliedVolume();
                                    bidNote = matchedBid.getText();
                                }
                            }
                        }

                        // Upsert
                        upsertRow(price, bidSize, bidCount, bidNote, size, count, note);
                    }
                }

                // Remove rows without book data, except the quote and order prices
                if (!config.getFillGaps())
                {
                    for (int i=0; i<tableData.getRowCount(); i++)
                    {
                        Quote row = tableData.getRow(i);
                        // Rows count as empty by their notes. clearSizes leaves null notes, so a
                        // price not re-applied this pass has neither text. The quote price and
                        // open order prices are kept even when empty.
                        if (row != null && (!row.hasAltText() && !row.hasText()) && priceScale.compareValues(row.getValue(), tableData.lastPrice) != 0 && findOrderPriceIndex(row.getValue(), orderPrices) < 0)
                        {
                            tableData.removeRow(row);
                            // Step back so the row that moved into slot i is checked too.
                            i--;
                        }
                    }
                }

                // Keep the quote price visible
                double wip = tableData.lastPrice;
                if (!Double.isNaN(wip))
                {
                    addPriceLevel(wip);
                }

                // Include order prices
                includeOrderPrices();
            }

            // Record this pass's first and last prices; the next full copy compares against them.
            Quote topObj = tableData.getFirstRow();
            topPrice = topObj != null ? topObj.getValue() : Double.NaN;
            Quote bottomObj = tableData.getLastRow();
            bottomPrice = bottomObj != null ? bottomObj.getValue() : Double.NaN;
            // Row positions may have moved, so best and worst indices are looked up again from the
            // stored prices.
            updateCommonFields(true, false);

        }

        // Close exception
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - update the table data based on the book proxy");
        }

    }


    /**
     * Repair the price gap
     */
    private void fillGaps(Contract contract, BookProxy book, double bestBid, double bestAsk, int fillRows)
    {
        // Fill the missing prices in the data model
        try
        {
            // d is half of fill rows plus book depth. Example: fillRows 20 and 10 levels give d
            // 15. The tick-table path adds the rounded middle price plus 15 ticks on each side, 31
            // rows. Rows that already exist keep their sizes.
            if (TickSizeResolver.getInstance().hasTickKey(contract))
            {
                // Fill the missing prices in the data model
                int d = (fillRows + book.getLevelCount()) >> 1;
                double ref = PriceTicks.roundToTick(contract, (bestBid + bestAsk) / 2);
                addPriceLevel(ref);
                double value = ref;
                for (int x=0; x<d; x++)
                {
                    value = PriceTicks.subtractTicks(contract, value, 1);
                    addPriceLevel(value);
                }
                value = ref;
                for (int x=0; x<d; x++)
                {
                    value = PriceTicks.addTicks(contract, value, 1);
                    addPriceLevel(value);
                }    
            }
            else
            {
                // Fill the missing prices in the data model
                double tick = contract.getTickSize();
                int top = (int) Math.round(bestBid / tick);
                int bottom = (int) Math.round(bestAsk / tick);
                int d = (fillRows + book.getLevelCount()) >> 1;
                // Without a tick table, prices are tick multiples around the middle index.
                // Example: tick 0.25, prices 100 and 101 and d 15 give indices 400 and 404 and r
                // 402. Rows 387 to 418 (96.75 to 104.5) are added, one more on the high side than
                // the low side.
                int r = (top + bottom) >> 1;
                int first = r - d;
                int last = r + d + 1;
                for (long i=first; i<=last; i++)
                {
                    addPriceLevel(i * tick);
                }
            }
        }

        // Close exception
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - fill the gaps in the table data based on the book proxy");
        }

    }


    /**
     * Find the order price in the short order price list
     * @param value value
     * @param list sorted short order price list
     * @return index of the given value
     */
    private int findOrderPriceIndex(double value, DoubleList list)
    {

        // Check
        Contract contract = this.priceScale;
        // The list must be in ascending order, as onColumnsChanged builds it. Returns -1 when the
        // value is absent, when there is no contract, or when a probed entry is NaN. Callers only
        // test for a negative result.
        if (contract == null) return -1;
        if (list.size() == 0) return -1;

        // Setup
        int l = 0;
        int h = list.size() - 1;

        // Easy check
        if (contract.compareValues(list.first(), value) == 0) return (l);
        if (contract.compareValues(list.last(), value) == 0) return (h);

        // Binary search
        while(l <= h)
        {
            int p = ((l + h) >> 1);
            double q = list.get(p);
            if (Double.isNaN(q)) return -1;
            int c = contract.compareValues(q, value);
            if (c > 0)
            {
                h = p - 1;
                continue;
            }
            if (c >= 0) return p;
            l = p + 1;
        }

        return -1;
    }


    /**
     * Rebuild the sorted list of open order prices
     */
    public void onColumnsChanged()
    {

        try
        {
			// Verification
			if (!FeatureGate.hasProAccount()) return;
			// Runs only for pro accounts and a live model with a contract. The new list is built
			// without a lock and swapped in under orderPrices' monitor, which includeOrderPrices
			// also takes.
			if (isReleased2()) return;
			Contract contract = this.priceScale;
			if (contract == null) return;

            // Build the list
            ObjectListView openOrders = orderBookSource.getOrderBook();
            DoubleList list = null;
            if (openOrders != null)
            {
                for (int i=0; i<openOrders.size(); i++)
                {
                    CVSOrder order = (CVSOrder) openOrders.get(i);
                    if (order != null && OrderEntryUtilities.isOpenOrderState(order.getState()) && PriceListUtil.isRestricted(order))
                    {
                        double value = order.getPrice();
                        if (list != null)
                        {
                            // Insertion sort with de-duplication by contract.compareValues. p
                            // becomes -1 when an equal price exists, otherwise the index of the
                            // first larger price. Example: order prices 5, 3, 5, 4 give [3, 4, 5].
                            int p = 0;
                            for (int x=0; x<list.size(); x++)
                            {
                                int q = contract.compareValues(value, list.get(x));
                                if (q == 0) { p = -1; break; }                           
                                else if (q < 0) break;
                                p = x + 1;
                            }
                            if (p >= 0) list.insert(value, p);
                        }
                        else
                        {
                            list = new DoubleList();
                            list.add(value);
                        }
                    }
                }
            }

            // Replace the list
            if (list != null)
            {
                synchronized(orderPrices)
                {
                    orderPrices.clear();
                    orderPrices.addAll(list.getView());
                }
                list.close();
                // Order rows change only on a full copy, so quoteUpdating is set and a reset is
                // requested. In this class only setQuote and onReset clear the flag.
                quoteUpdating = true;
                notifier.markReset();
            }

            // Clear the list
            else
            {
                // No qualifying orders: a reset is requested only if previously listed prices were
                // removed.
                boolean d = false;
                synchronized(orderPrices)
                {
                    if (orderPrices.size() > 0)
                    {
                        d = true;
                        orderPrices.clear();
                    }
                }
                if (d)
                {
                    quoteUpdating = true;
                    notifier.markReset();
                }
            }

        }

        // Close exception
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - update the order prices outside the book range");
        }

    }


    /**
     * Include all order prices.
     */
    private void includeOrderPrices()
    {

        try
        {

			// Verification
			if (!FeatureGate.hasProAccount()) return;
			if (isReleased2()) return;
			if (priceScale == null) return;
			// Each order price gets a row when the order column is shown; a row that already
			// exists keeps its sizes.
			if (orderPrices.size() == 0 || !config.getShowOrders()) return;

			// Add the prices
			synchronized(orderPrices)
			{
				for (int i=0; i<orderPrices.size(); i++)
				{
					addPriceLevel(orderPrices.get(i));
				}
			}

		}

        // Close exception
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - include the order prices");
        }

    }


    /**
     * Bid price
     * @return value
     */
    public double getBestBid()
    {
        // Layer fields hold values other than their names: openPrice is filled with the best bid,
        // highPrice with the best ask, vwap with the quoted high and midPrice with the quoted low
        // (see updateCommonFields). All of these getters read the frozen view copy.
        return frozenData.openPrice;
    }


    /**
     * Ask price
     * @return value
     */
    public double getBestAsk()
    {
        return frozenData.highPrice;
    }


    /**
     * High quote
     * @return value
     */
    public double getHighPrice()
    {
        return frozenData.vwap;
    }


    /**
     * Low quote
     * @return value
     */
    public double getLowPrice()
    {
        return frozenData.midPrice;
    }


    /**
     * Quoted size
     * @return value
     */
    public long getOrderSize()
    {
        return frozenData.lastVolume;
    }


    /**
     * Obtain the effective WIP price
     * @return effective WIP price
     */
    public double getQuotePrice()
    {
        return frozenData.lastPrice;
    }


    /**
     * Quote price index
     * @return index
     */
    public int getQuotePriceIndex()
    {
        // rowCount holds the row index of the quote price, or -1 with no quote price or no
        // contract. tradeCount, updateCount, bidCount and askCount likewise hold the row indices
        // of the quoted high, quoted low, best bid and best ask.
        return frozenData.rowCount;
    }


    /**
     * Get index of the price
     * @param price price
     * @return index
     */
    public int getIndexOf(double price)
    {
        return frozenData.findRowIndex(price);      
    }


    /**
     * Index of high price
     * @return index
     */
    public int getHighIndex()
    {
        return frozenData.tradeCount;
    }


    /**
     * Index of low price
     * @return index
     */
    public int getLowIndex()
    {
        return frozenData.updateCount;
    }


    /**
     * Index of the best bid
     * @return index
     */
    public int getBestBidIndex()
    {
        return frozenData.bidCount;
    }


    /**
     * Index of the best ask
     * @return index
     */
    public int getBestAskIndex()
    {
        return frozenData.askCount;
    }


    /**
     * Obtain the bid total
     * @return total
     */
    public long getBidTotalSize()
    {
        return frozenData.bidVolume;
    }


    /**
     * Obtain the ask total
     * @return total
     */
    public long getAskTotalSize()
    {
        return frozenData.askVolume;
    }


    /**
     * Calculate the worst ask price
     * @return price
     */
    private double computeWorstAsk()
    {

        // Find the largest ask in the book
        double value = Double.NaN;
        // Worst ask is the highest ask price. It is NaN with no proxy or no priced level; NaN
        // levels are skipped.
        try
        {
            if (bookProxy != null)
            {
                for (int i=bookProxy.getLevelCount()-1; i>=0; i--)
                {
                    double price = bookProxy.getPrice(i, false);
                    if (!Double.isNaN(price))
                    {
                        if (Double.isNaN(value)) value = price;
                        else value = Math.max(value, price);
                    }
                }
            }
        }

        // Close exception
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - compute worst ask");
        }
        return value;
    }


    /**
     * Calculate the worst bid price
     * @return price
     */
    private double computeWorstBid()
    {

        // Find the smallest bid in the book
        double value = Double.NaN;
        // Worst bid is the lowest bid price; NaN when none exists.
        try
        {
            if (bookProxy != null)
            {
                for (int i=bookProxy.getLevelCount()-1; i>=0; i--)
                {
                    double price = bookProxy.getPrice(i, true);
                    if (!Double.isNaN(price))
                    {
                        if (Double.isNaN(value)) value = price;
                        else value = Math.min(value, price);
                    }
                }
            }
        }

        // Close exception
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - compute worst bid");
        }
        return value;
    }


    /**
     * Calculate the best ask price
     * @return price
     */
    private double computeBestAsk()
    {

        // Find the smallest ask in the book
        double value = Double.NaN;
        // Best ask is the lowest ask price; NaN when none exists.
        try
        {
            if (bookProxy != null)
            {
                for (int i=0; i<bookProxy.getLevelCount(); i++)
                {
                    double price = bookProxy.getPrice(i, false);
                    if (!Double.isNaN(price))
                    {
                        if (Double.isNaN(value)) value = price;
                        else value = Math.min(value, price);
                    }
                }
            }
        }

        // Close exception
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - compute best ask");
        }
        return value;
    }


    /**
     * Calculate the best bid price
     * @return price
     */
    private double computeBestBid()
    {

        // Find the largest bid in the book
        double value = Double.NaN;
        // Best bid is the highest bid price; NaN when none exists.
        try
        {
            if (bookProxy != null)
            {
                for (int i=0; i<bookProxy.getLevelCount(); i++)
                {
                    double price = bookProxy.getPrice(i, true);
                    if (!Double.isNaN(price))
                    {
                        if (Double.isNaN(value)) value = price;
                        else value = Math.max(value, price);
                    }
                }
            }
        }

        // Close exception
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - compute best bid");
        }
        return value;
    }


    /**
     * Select the effective display price.
     * @return price
     */
    private double selectQuotePrice()
    {
        // When not trading, "st" is tried first, and the trading selection is used when it is NaN.
        // No quote gives NaN.
        double result = Double.NaN;
        if (quote != null)
        {

            // Select market mode
            BookMode mode = bookProxy == null ? null : bookProxy.getDepthSource();

            // Detect trading status. If not trading, check for the settlement price first
            if (quote.isTrading()) result = quotePriceOf(quote, mode);
            else
            {
                result = quote.getValueFor("st");
                if (Double.isNaN(result)) result = quotePriceOf(quote, mode);
            }

        }
        return result;
    }


    /**
     * Read quote price based on market data mode
     * @param quote quote
     * @param mode market data mode
     * @return price
     */
    private double quotePriceOf(QuoteModel quote, BookMode mode)
    {
        // Only implied quotes in OUTRIGHT or IMPLIED depth read the mode-specific fields.
        // Everything else, including a null mode, reads "ls" and falls back to "ps".
        double result = Double.NaN;
        if (impliedQuote && mode == BookMode.OUTRIGHT) result = quote.getValueFor("rlt");
        else if (impliedQuote && mode == BookMode.IMPLIED) result = quote.getValueFor("olt");
        else
        {
            result = quote.getValueFor("ls");
            if (Double.isNaN(result)) result = quote.getValueFor("ps");
        }
        return result;
    }


    /**
     * Select the effective quoted size based on market data settings.
     * @param mode market data mode
     * @return size
     */
    private long selectQuoteSize(QuoteModel quote, BookMode mode)
    {
        // Same selection as quotePriceOf, but with no fallback field.
        long result = 0;
        if (impliedQuote && mode == BookMode.OUTRIGHT) result = quote.getRoundedLong("rltsz");
        else if (impliedQuote && mode == BookMode.IMPLIED) result = quote.getRoundedLong("oltsz");
        else result = quote.getRoundedLong("lssz");
        return result;
    }


    /**
     * Compute the effective quote size
     * @return size
     */
    private long computeQuoteSize()
    {
        // No quote available => use zero size
        long result = 0;
        // Fields are read once into locals. The size is 0 unless a quote exists and is trading.
        QuoteModel quote = this.quote;
        BookProxy bookProxy = this.bookProxy;
        if (quote != null && quote.isTrading())
        {
            BookMode mode = bookProxy == null ? null : bookProxy.getDepthSource();
            result = selectQuoteSize(quote, mode);
        }
        return result;
    }


    /**
     * The "mid price" is the average of the best bid and ask, if both are available.
     * Otherwise the available side is used, and finally the quoted price.
     */
    private double computeMidPrice()
    {
        // Compute the mid price
        QuoteModel quote = this.quote;
        BookProxy bookProxy = this.bookProxy;
        if (quote == null || bookProxy == null) return Double.NaN;
        else
        {
            // Compute using boundary prices
            double midPrice = Double.NaN;
            double bestAsk = bookProxy.getPrice(0, false);
            double bestBid = bookProxy.getPrice(0, true);
            // Example: bid 100 and ask 101 give 100.5. With one side only, that side is used; with
            // neither, the quote price.
            if (!Double.isNaN(bestAsk) && !Double.isNaN(bestBid)) midPrice = (bestAsk + bestBid) / 2;

            // Gather from market data
            if (Double.isNaN(midPrice)) midPrice = bestAsk;
            if (Double.isNaN(midPrice)) midPrice = bestBid;
            if (Double.isNaN(midPrice)) midPrice = quotePriceOf(quote, bookProxy.getDepthSource());
            return midPrice;
        }
    }


    /**
     * Find the index of the best bid
     * @return index or -1
     */
    private int findBestBidIndex()
    {

        // Check
        Contract contract = this.priceScale;
        // Linear scan for the row equal to the stored best bid. Returns -1 with no contract, no
        // stored price or no matching row.
        if (contract == null) return -1;

        // Find
        double price = tableData.openPrice;
        if (!Double.isNaN(price))
        {
            for (int i=0; i<tableData.getRowCount(); i++)
            {
                Quote row = tableData.getRow(i);
                if (row != null && contract.compareValues(row.getValue(), price) == 0) return i;
            }
        }
        return -1;
    }


    /**
     * Find the index of the best ask
     * @return index or -1
     */
    private int findBestAskIndex()
    {

        // Check
        Contract contract = this.priceScale;
        if (contract == null) return -1;

        // Find
        double price = tableData.highPrice;
        if (!Double.isNaN(price))
        {
            for (int i=tableData.getRowCount()-1; i>=0; i--)
            {
                Quote row = tableData.getRow(i);
                if (row != null && contract.compareValues(row.getValue(), price) == 0) return i;
            }
        }
        return -1;
    }


    /**
     * Find the index of the worst bid
     * @return index or -1
     */
    private int findWorstBidIndex()
    {

        // Check
        Contract contract = this.priceScale;
        if (contract == null) return -1;

        // Find
        double price = tableData.lowPrice;
        if (!Double.isNaN(price))
        {
            for (int i=0; i<tableData.getRowCount(); i++)
            {
                Quote row = tableData.getRow(i);
                if (row != null && contract.compareValues(row.getValue(), price) == 0) return i;
            }
        }
        return -1;
    }


    /**
     * Find the index of the worst ask
     * @return index or -1
     */
    private int findWorstAskIndex()
    {

        // Check
        Contract contract = this.priceScale;
        if (contract == null) return -1;

        // Find
        double price = tableData.closePrice;
        if (!Double.isNaN(price))
        {
            for (int i=tableData.getRowCount()-1; i>=0; i--)
            {
                Quote row = tableData.getRow(i);
                if (row != null && contract.compareValues(row.getValue(), price) == 0) return i;
            }
        }
        return -1;
    }


    /**
     * Find the index of the quote
     * @return index or -1
     */
    private int findQuotePriceIndex()
    {

        // Check
        if (priceScale == null) return -1;

        // Find
        int result = -1;
        double price = tableData.lastPrice;
        if (!Double.isNaN(price))
        {
            result = tableData.findRowIndex(price);
        }
        return result;

    }


    /**
     * Read the quoted high price.
     */
    private double readQuoteHigh()
    {
        // Any failure while reading leaves NaN.
        double vwap = Double.NaN;
        try
        {
            if (quote != null)
            {
                vwap = quote.getValueFor("hg");
            }
        }
        catch(Throwable e) { }
        return vwap;
    }


    /**
     * Read the quoted low price.
     */
    private double readQuoteLow()
    {
        double midPrice = Double.NaN;
        try
        {
            if (quote != null)
            {
                midPrice = quote.getValueFor("lw");
            }
        }
        catch(Throwable e) { }
        return midPrice;
    }


    /**
     * QuotedHigh
     * @return index or -1
     */
    private int findHighIndex()
    {

        // Check
        if (priceScale == null) return -1;

        // Find
        int result = -1;
        double vwap = tableData.vwap;
        if (!Double.isNaN(vwap))
        {
            result = tableData.findRowIndex(vwap);
        }
        return result;

    }


    /**
     * QuotedLow
     * @return index or -1
     */
    private int findLowIndex()
    {

        // Check
        if (priceScale == null) return -1;

        // Find
        int result = -1;
        double midPrice = tableData.midPrice;
        if (!Double.isNaN(midPrice))
        {
            result = tableData.findRowIndex(midPrice);
        }
        return result;

    }


    /**
     * Data completeness check; always true.
     * @return true if data is complete
     */
    private boolean isDataValid()
    {
        return true;
    }


    /**
     * Update the common fields in the table data.
     */
    private void updateCommonFields(boolean extremes, boolean dynamics)
    {
        // With extremes, best prices are computed before their row indices, because the indices
        // are found from those prices. With dynamics, fields are read from the quote. The last
        // block always runs with whatever quote prices are stored, so a call without dynamics
        // reuses the previous quote values.
        try
        {

            // Update boundaries
            if (extremes)
            {
                // bidTotal and askTotal below receive the worst bid and worst ask row indices, not
                // totals.
                tableData.highPrice = computeBestAsk();
                tableData.openPrice = computeBestBid();
                tableData.bidCount = findBestBidIndex();
                tableData.askCount = findBestAskIndex();
                tableData.bidTotal = findWorstBidIndex();
                tableData.askTotal = findWorstAskIndex();
                if (bookProxy != null) {
                    tableData.bidVolume = bookProxy.getAskTotal();
                    tableData.askVolume = bookProxy.getBidTotal();
                }
            }

            // Update dynamics
            if (dynamics)
            {
                tableData.lastPrice = selectQuotePrice();
                tableData.lastVolume = computeQuoteSize();
                tableData.vwap = readQuoteHigh();
                tableData.midPrice = readQuoteLow();
                tableData.complete = isDataValid();
            }

            // Always update counter fields
            tableData.marketPrice = computeMidPrice();
            tableData.tradeCount = findHighIndex();
            tableData.updateCount = findLowIndex();
            tableData.rowCount = findQuotePriceIndex();

        }

        // Close exception
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - update common fields in the table data");
        }

    }


    /**
     * Lock the view copy with the work copy
     */
    public void lockView()
    {
        frozenData.clearPending();
    }


    /**
     * Unlock the view copy
     */
    public void unlockView()
    {
        frozenData.onCopied();
    }


    /**
     * Whether a rebuild is in progress.
     */
    public boolean getRebuilding()
    {
        return rebuilding;
    }
    public void setRebuilding(boolean rebuilding)
    {
        this.rebuilding = rebuilding;
        // Entering a rebuild drops any earlier pending flag. Leaving it requests one reset if
        // onChanged or onUpdated ran in between.
        if (rebuilding)
        {
            pendingUpdate = false;
        }
        else if (pendingUpdate)
        {
            pendingUpdate = false;
            notifier.markReset();
        }
    }


    /**
     * Mode change notice
     * @param mode new mode
     */
    public void setMode(ColorLayer mode)
    {
        // A null or unchanged mode leaves the book proxy untouched.
        if (mode == null || this.mode == mode)
        {
            return;
        }
        else this.mode = mode;
        if (bookProxy != null) bookProxy.setBookState(mode);
    }


    // -----------------------------------------------------
    // Data transfer management
    // -----------------------------------------------------
    /** Update emitter */
    public BookEventListener getTableView()
    {
        return refreshTask.getTaskQueue();
    }

    /**
     * Disable the refresh task
     */
    public void resumeRefresh()
    {
        refreshTask.disable();
    }


    /**
     * The view lock is being cleared.
     */
    public void unfreeze()
    {
        try
        {
           // With continuous recentering off, the view copy is copied back into the work copy,
           // including rows added by includeMissingPrices. The book is then re-applied in rebuild
           // mode, so those rows are kept and only their sizes change. The refresh task is enabled
           // in either case.
           if (!config.getContinuousRecenter())
            {


                // Unfreeze the window
                synchronized(tableData)
                {
                    tableData.onCopying();
                    tableData.copyFrom(frozenData);
                    if (bookProxy != null)
                    {
                        // Set directly rather than through setRebuilding, so pendingUpdate is not
                        // touched.
                        rebuilding = true;
                        updateTable(bookProxy);
                        rebuilding = false;
                    }
                    tableData.markPending();
                }
            }

            // Resume updates
            refreshTask.enable();

        }

        // Close exception
        catch(Throwable e)
        {
        	ErrorReporter.report(e, getClass(), "PL - unfreeze the table data");
        }

    }


    /**
     * Include missing prices, as needed. This operation is thread-safe.
     * @param top top price count
     * @param bottom bottom price count
     */
    public void includeMissingPrices(int top, int bottom)
    {

        try
        {

            synchronized(frozenData)
            {
                frozenData.onCopying();
                // An empty view gets no rows, and the indices are left as they are.
                if (frozenData.getRowCount() > 0)
                {

                    // Top rows
                    if (top > 0)
                    {
                        // Fill the missing prices in the data model
                        if (TickSizeResolver.getInstance().hasTickKey(priceScale))
                        {
                            // Each step goes one tick below the current first row and inserts at
                            // index 0, keeping ascending order.
                            double n = frozenData.getFirstRow().getValue();
                            for (int i=0; i<top; i++)
                            {
                                n = PriceTicks.subtractTicks(priceScale, n, 1);
                                String text = PriceConverter.formatPrice(priceScale, n);
                                Quote obj = new Quote(n, text);
                                frozenData.insertRow(obj, 0);
                            }    
                        }
                        else
                        {
                            double tick = priceScale.getTickSize();
                            double n = frozenData.getFirstRow().getValue();
                            for (int i=0; i<top; i++)
                            {
                                // Example: first row 100, tick 0.25 and top 3 insert 99.75, 99.5
                                // and 99.25, and the last of these becomes row 0.
                                double value = n - (i+1) * tick;
                                String text = PriceConverter.formatPrice(priceScale, value);
                                Quote obj = new Quote(value, text);
                                frozenData.insertRow(obj, 0);
                            }
                        }

                        // Offset the indices
                        if (frozenData.askCount >= 0) frozenData.askCount += top;
                        // Every stored row index moves down by top, because top rows were inserted
                        // before them. Rows appended at the bottom need no shift.
                        if (frozenData.bidCount >= 0) frozenData.bidCount += top;
                        if (frozenData.tradeCount >= 0) frozenData.tradeCount += top;
                        if (frozenData.rowCount >= 0) frozenData.rowCount += top;
                        if (frozenData.updateCount >= 0) frozenData.updateCount += top;
                        if (frozenData.askTotal >= 0) frozenData.askTotal += top;
                        if (frozenData.bidTotal >= 0) frozenData.bidTotal += top;
                    }

                    // Bottom rows
                    if (bottom > 0)
                    {
                        // Fill the missing prices in the data model
                        if (TickSizeResolver.getInstance().hasTickKey(priceScale))
                        {
                            double n = frozenData.getLastRow().getValue();
                            for (int i=0; i<bottom; i++)
                            {
                                n = PriceTicks.addTicks(priceScale, n, 1);                            
                                String text = PriceConverter.formatPrice(priceScale, n);
                                Quote obj = new Quote(n, text);
                                frozenData.addRow(obj);
                            }                        
                        }
                        else
                        {
                            double tick = priceScale.getTickSize();
                            double n =  frozenData.getLastRow().getValue();
                            for (int i=0; i<bottom; i++)
                            {
                                double value = n + (i+1) * tick;
                                String text = PriceConverter.formatPrice(priceScale, value);
                                Quote obj = new Quote(value, text);
                                frozenData.addRow(obj);
                            }
                        }
                    }

                }
                frozenData.markPending();
            }

        }

        // Close exception
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - include the missing prices in the specified range");
        }

        // Notify listeners
        notifyDataChanged();

    }


    /**
     * Exclude missing prices, as needed. The operation is thread-safe.
     * @param top top count
     * @param bottom bottom count
     */
    public void excludeMissingPrices(int top, int bottom)
    {

        try
        {

            synchronized(frozenData)
            {
                frozenData.onCopying();
                if (frozenData.getRowCount() > 0)
                {

                    // Reset top
                    if (top > 0)
                    {
                        // Removing leading rows shifts every stored index up by top. Removing from
                        // the end shifts nothing.
                        frozenData.removeRows(0, top);

                        // Offset the indices
                        frozenData.askCount -= top;
                        frozenData.bidCount -= top;
                        frozenData.tradeCount -= top;
                        frozenData.rowCount -= top;
                        frozenData.updateCount -= top;
                        frozenData.askTotal -= top;
                        frozenData.bidTotal -= top;
                    }

                    // Reset bottom
                    if (bottom > 0)
                    {
                        // The bottom rows are counted back from the end.
                        frozenData.removeRows(frozenData.getRowCount() - bottom, bottom);
                    }

                }
                frozenData.markPending();
            }

        }

        // Close exception
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - exclude the missing prices in the specified range");
        }

        // Notify listeners
        notifyDataChanged();

    }



    // -----------------------------------------------------
    // Object synchronization
    // -----------------------------------------------------
    /** Quote data was changed */
    @Override
    public void onChanged()
    {

        // Model check
        if (isReleased2()) return;

        // Only rebuild the table if the WIP price changed
        synchronized(tableData)
        {
            // The quote-derived fields are refreshed first. The table is rebuilt only when the
            // quote price moved, as judged by the underlying contract; with no quote an exact
            // comparison is used, where NaN equals NaN. markPending runs either way because those
            // fields changed.
            tableData.onCopying();

            try
            {

                // Baseline
                double quoteDiff = tableData.lastPrice;
                updateCommonFields(false, true);

                // Analysis
                boolean d = false;
                if (quote != null)
                {
                    d = quote.getUnderlying().compareValues(quoteDiff, tableData.lastPrice) != 0;
                }
                else d = Double.compare(quoteDiff, tableData.lastPrice) != 0;

                // Rebuild on quote price change
                if (d)
                {
                    if (bookProxy != null)
                    {
                        updateTable(bookProxy);
                    }
                }

            }

            // Close exception
            catch(Throwable e)
            {
                ErrorReporter.report(e, getClass(), "PL - event: quote updated");
            }
            tableData.markPending();
        }

        // Re-check due to a rebuild
        if (rebuilding) pendingUpdate = true;

    }


    /** New book data is available. */
    @Override
    public void onUpdated()
    {

        try
        {
            // Check
            BookProxy bookProxy = this.bookProxy;
            // bookProxy is read once, since release sets the field to null.
            if (bookProxy == null || isReleased2()) return;

            // Update the table data
            synchronized(tableData)
            {
                tableData.onCopying();
                // The inner catch lets markPending run after a failed update.
                try
                {
                    updateTable(bookProxy);
                }
                catch(Throwable e)
                {
                    ErrorReporter.report(e, getClass(), "PL - event: table data updated", true);
                }
                tableData.markPending();
            }

            // If in rebuilding mode, set a flag to check for updates after the mode switches 
            if (rebuilding) pendingUpdate = true;
        }

        // Close exception
        catch(Throwable e)
        {
            ErrorReporter.report(e, getClass(), "PL - event: book updated");
        }

    }


    /**
     * quoteUpdating forces the full-copy path for this one update. onUpdated catches its own
     * errors, so the flag is always reset.
     */
    @Override
    public void onReset() {
        quoteUpdating = true;
        onUpdated();
        quoteUpdating = false;
    }


    @Override
    public void refresh() {
        notifyDataChanged();
    }


    @Override
    public void onValueChanged(double best, double quoted) {
        notifyInsideMarketChanged(best, quoted);
    }


    /**
     * Clears rebuilding directly. Unlike setRebuilding(false), a pending update is not replayed.
     */
    @Override
    public void onUpdate() {
        rebuilding = false;
    }


    @Override
    public void onRefresh() {
        updateCommonFields(true, false);
    }


    /**
     * The book subscription is on when either volume or trades are shown. Also called from the
     * constructor, where bookProxy may be absent.
     */
    @Override
    public void onDepthChanged() {
        try {
            BookProxy book = bookProxy;
            LadderPreferences config = this.config;
            if (book == null || config == null) {
                return;
            }
            book.setSubscribed(config.getShowVolume() || config.getShowTrades());
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "PL - request prices set enablement");
        }
    }


    /**
     * Reapplies book type and depth limits from the current preferences, building the same key as
     * the constructor.
     */
    public void onRequest() {
        try {
            BookProxy book = bookProxy;
            LadderPreferences config = this.config;
            if (book == null || config == null) {
                return;
            }
            book.setSettings(new ProxyKey(config.getBookType(), config.getLimitDepth(), config.getDepthLimitValue()));
        }
        catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "PL - request book reconfigure");
        }
    }


}
