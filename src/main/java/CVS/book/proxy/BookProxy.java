/*
 * Turns live market data for one contract into a list of ask/bid level pairs and per-price traded
 * volumes. applyBookState subscribes when the state becomes FORE and releases the subscriptions
 * for any other state. Contracts with QuoteMode.NONE use one top-of-book quote. Other contracts
 * register depth books sized by determinePreferredDepth, plus an implied book for the COMBINED
 * source. Data notifications only mark the levels stale and flag the EventDispatcher;
 * rebuildLevels, called later, copies the current depth or quote into the reused LayerPair list
 * under this object's lock. setSubscribed separately attaches the volume table that the per-price
 * volume and trade lookups read.
 */
package CVS.book.proxy;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.Provisioning;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.QuoteMode;
import CVS.ladder.view2.ColorLayer;
import CVS.quotes.BidAskMode;
import CVS.quotes.BookMode;
import CVS.quotes.DomBook;
import CVS.quotes.ItemListener2;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.quotes.StateListener;
import CVS.quotes.SyntheticQuoteListener;
import CVS.quotes.VolumeBucket;
import CVS.quotes.VolumeTracker;
import CVS.util.ConsoleLogger;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.SwingUtils;

public class BookProxy extends LifecycleObject implements StateListener, ItemListener2, SyntheticQuoteListener {

    private String bookName;

    private Contract book;

    /**
     * Depth source and optional depth cap; applySettings releases the old registrations using the
     * old value before replacing it.
     */
    private ProxyKey settings;

    /**
     * Depth book for the configured source, held while the state is FORE and the contract policy
     * is not NONE.
     */
    private DomBook primaryDepth;

    /**
     * Second depth book, registered only for the COMBINED source; rebuildLevels reads implied
     * volumes from it by price.
     */
    private DomBook impliedDepth;

    /**
     * Quote used instead of depth books when the contract policy is QuoteMode.NONE; while it is
     * set, rebuildLevels reduces the list to one pair built from it.
     */
    private QuoteModel topOfBook;

    /**
     * Volume table, present only while subscribed; the per-price lookups return 0 when it is null.
     */
    private VolumeTracker priceTable;

    private ColorLayer bookState;

    private ProxyCallback callback;

    private EventDispatcher dispatcher;

    /**
     * Maximum number of positions rebuildLevels copies; -1 means no cap, and top-of-book contracts
     * use 1.
     */
    private int depthLimit;

    /**
     * LayerPair entries reused across rebuilds; index i holds position i of both the ask and the
     * bid side.
     */
    private ObjectList levels;

    /**
     * Volatile so notification threads can mark the levels stale without taking this object's
     * lock; it starts true, so nothing is rebuilt before data arrives.
     */
    private volatile boolean upToDate;

    private boolean subscribed;

    /**
     * False until the current volume table reports being loaded; that first report triggers a
     * reset instead of an update.
     */
    private boolean ready;

    private boolean debugLog;

    public BookProxy(String bookName, Contract book, ProxyKey settings,
                     ColorLayer bookState, EventDispatcher dispatcher,
                     ProxyCallback callback) {
        this.debugLog = CVSApplication.isGuiMode();
        this.callback = callback;
        this.bookName = bookName;
        this.book = book;
        this.settings = settings;
        this.dispatcher = dispatcher;
        this.upToDate = true;
        this.levels = new ObjectList(10);
        this.depthLimit = -1;
        // Called last, after dispatcher and callback are set, because applyBookState does nothing
        // while either is null.
        setBookState(bookState);
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        // Subscriptions are torn down before super.release because applyBookState returns at once
        // once this object reports itself released; a null state takes its unsubscribe branch.
        setSubscribed(false);
        applyBookState(null);
        // Taking the lock keeps the level list from being released while rebuildLevels is copying
        // into it.
        synchronized (this) {
            levels.release();
            super.release();
        }
        dispatcher = null;
        book = null;
        callback = null;
    }

    @Override
    public void onStateChanged(DomBook state) {
        if (isReleased2()) return;
        // Only marks the levels stale and flags the dispatcher; the copy happens later in
        // rebuildLevels.
        upToDate = false;
        EventDispatcher d = dispatcher;
        if (d != null) d.markUpdated();
    }

    @Override
    public void handleItem(VolumeTracker table) {
        // Reports from a table other than the current one, or from one still loading, are ignored.
        if (table != priceTable) return;
        if (!table.isLoaded()) return;
        EventDispatcher d = dispatcher;
        if (d != null) {
            // After the first loaded report only an update is flagged; the first one calls
            // onUpdate, flags a reset and then sets ready.
            if (ready)
                d.markUpdated();
            else {
                callback.onUpdate();
                d.markReset();
                ready = true;
            }
        }
    }

    @Override
    public void onUnderlyingUpdated(QuoteModel data, ObjectListView fields) {
        // Reacts only when the changed fields include the ask or bid tags that rebuildLevels reads
        // as prices.
        if ((fields.indexOf("ak") < 0) && (fields.indexOf("bd") < 0)) return;
        refreshTopOfBook(data);
    }

    /**
     * Per-field events are not used; the levels are marked stale only through onUnderlyingUpdated.
     */
    @Override
    public void onFieldReplaced(QuoteModel data, String tag, double newValue, double oldValue, long newSize, int index) {

    }

    @Override
    public void onFieldInserted(QuoteModel data, String tag, double value, long newSize, int index) {

    }

    @Override
    public void onFieldDeleted(QuoteModel data, String tag, double oldValue, long newSize, int index) {

    }

    private void refreshTopOfBook(QuoteModel data) {
        if (isReleased2()) return;
        // Same effect as onStateChanged: a stale mark plus an update flag on the dispatcher.
        upToDate = false;
        if (dispatcher != null) dispatcher.markUpdated();
    }

    public void rebuildLevels() {
        // Returns at once when nothing has changed since the last rebuild.
        if (upToDate) return;
        synchronized (this) {
            // Set before copying, so a change reported during the copy marks the levels stale
            // again. Also holds after an exception, so a failing rebuild is not retried until the
            // next change notification.
            upToDate = true;
            try {
                DomBook primaryDepth = this.primaryDepth;
                if (primaryDepth != null) {
                    synchronized (primaryDepth) {
                        // Example: 15 positions with depthLimit 10 copies 10; with -1 all 15 are
                        // copied.
                        int count = primaryDepth.getPositionCount();
                        if (depthLimit != -1) {
                            if (count > depthLimit) count = depthLimit;
                        }
                        // Resizes the reused list to exactly count pairs; shrinking from 15 to 10
                        // removes 5 entries starting at index 10.
                        while (levels.size() < count)
                            levels.add(new LayerPair());
                        if (levels.size() > count)
                            levels.removeRange(count, levels.size() - count);

                        DomBook impliedDepth = this.impliedDepth;
                        for (int i = 0; i < count; i++) {
                            LayerPair level = (LayerPair) levels.get(i);
                            if (level == null) continue;

                            // Ask side
                            double askPrice = primaryDepth.getPrice(i, false);
                            long askVolume = primaryDepth.getVolume(i, false);
                            long askImplied = 0L;
                            // The implied volume is looked up by price in the implied book, so it
                            // stays 0 when the ask price is NaN, there is no implied book, or the
                            // price is missing there.
                            if ((impliedDepth != null) && !Double.isNaN(askPrice)) {
                                int indx = impliedDepth.findAskPosition(askPrice);
                                if (indx >= 0)
                                    askImplied = impliedDepth.getVolume(indx, false);
                            }
                            BookLevel askBook = level.getAskBook();
                            askBook.setPrice(askPrice);
                            // setVolumes keeps the level's cached text when the volumes did not
                            // change.
                            askBook.setVolumes(askVolume, askImplied);

                            // Bid side
                            double bidPrice = primaryDepth.getPrice(i, true);
                            long bidVolume = primaryDepth.getVolume(i, true);
                            long bidImplied = 0L;
                            // The bid side mirrors the ask side, using the implied book's bid
                            // lookup.
                            if ((impliedDepth != null) && !Double.isNaN(bidPrice)) {
                                int indx = impliedDepth.findBidPosition(bidPrice);
                                if (indx >= 0)
                                    bidImplied = impliedDepth.getVolume(indx, true);
                            }
                            BookLevel bidBook = level.getBidBook();
                            bidBook.setPrice(bidPrice);
                            bidBook.setVolumes(bidVolume, bidImplied);
                        }
                    }
                }

                QuoteModel topOfBook = this.topOfBook;
                // When a top-of-book quote is held, whatever the depth copy produced is replaced
                // by a single new pair built from it.
                if (topOfBook != null) {

                    levels.clear();
                    LayerPair level = new LayerPair();

                    // Ask side
                    BookLevel askBook = level.getAskBook();
                    askBook.setVolumes(topOfBook.getRoundedLong("aksz"), topOfBook.getRoundedLong("imaksz"));
                    askBook.setPrice(topOfBook.getValueFor("ak"));

                    // Bid side
                    BookLevel bidBook = level.getBidBook();
                    bidBook.setVolumes(topOfBook.getRoundedLong("bdsz"), topOfBook.getRoundedLong("imbdsz"));
                    bidBook.setPrice(topOfBook.getValueFor("bd"));

                    levels.add(level);
                }

            } catch (Throwable t) {
                // Reported only; the levels keep whatever was copied before the failure.
                ErrorReporter.report(t, getClass(), "PL - assure the data in the book proxy");
            }

        }
    }

    public int getLevelCount() {
        return levels.size();
    }

    // Get the price specific to a position from the current data or NaN if no such entry
    //
    public double getPrice(int index, boolean side) {
        LayerPair layers = (LayerPair) levels.get(index);
        if (layers == null) return Double.NaN;
        // A true side selects the bid book and false the ask book.
        BookLevel level = side ? layers.getBidBook() : layers.getAskBook();
        return level.getPrice();
    }

    /**
     * Returns the stored BookLevel itself, which a later rebuildLevels may overwrite in place.
     */
    public BookLevel getLevel(int index, boolean side) {
        LayerPair layers = (LayerPair) levels.get(index);
        if (layers == null) return null;
        return side ? layers.getBidBook() : layers.getAskBook();
    }

    // Find the volume at a specific item price
    //
    public long getAskVolumeAt(double itemPrice) {
        // Reads the bucket's volume; 0 when not subscribed or when no bucket matches the price.
        VolumeBucket bucket = priceTable == null ? null : priceTable.findBucket(itemPrice);
        return (bucket == null) ? 0L : bucket.getVolume();
    }

    // Retrieve the max volume of all items
    //
    public long getAskTotal() {
        // Returns 0 when not subscribed.
        return priceTable == null ? 0L : priceTable.getMaxVolume();
    }

    // Find the trades at a specific item price
    //
    public long getBidVolumeAt(double itemPrice) {
        // Reads the bucket's trade count rather than its volume; 0 when not subscribed or when no
        // bucket matches.
        VolumeBucket bucket = priceTable == null ? null : priceTable.findBucket(itemPrice);
        return (bucket == null) ? 0L : bucket.getTrades();
    }

    // Retrieve the max trades of all items
    //
    public long getBidTotal() {
        return priceTable == null ? 0L : priceTable.getMaxTrades();
    }

    // Start or stop listening to the traded volumes of the book
    //
    public void setSubscribed(boolean subscribed) {
        // Repeating the current value does nothing, so subscribe and unsubscribe calls stay
        // paired.
        if (this.subscribed == subscribed) return;
        this.subscribed = subscribed;
        updatePriceSubscription(subscribed);
    }

    private void updatePriceSubscription(boolean subscribed) {
        try {
            if (subscribed) {
                // A table already held means the subscription exists; a null result from subscribe
                // leaves no table and no listener attached.
                if (priceTable != null) return;
                priceTable = ServiceLocator.getInstance().getQuoteHandler().getQuoteCacheApi().subscribe(book);
                if (priceTable == null) return;
                priceTable.addListener(this);
                // ready is reset before the loaded check, so a table that is already loaded gets
                // the first-load handling in handleItem at once.
                ready = false;
                if (priceTable.isLoaded()) handleItem(priceTable);
            } else if (priceTable != null) {
                priceTable.removeListener(this);
                // Once cleared, handleItem ignores the old table because it no longer matches
                // priceTable.
                priceTable = null;
                ServiceLocator.getInstance().getQuoteHandler().getQuoteCacheApi().unsubscribe(book);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "PL proxy - update the prices set");
        }
    }

    public void setBookState(ColorLayer bookState) {
        // On the Swing event thread the change is handed to a task queued on the context
        // registered under bookName; on other threads it is applied directly.
        if (SwingUtils.isOnEventThread()) {
            ComponentsContingency task = new ComponentsContingency(this, bookState);
            ContextRegistry.getOrCreateInstance().getContext(bookName).submit(task);
        } else
            applyBookState(bookState);
    }

    void applyBookState(ColorLayer bookState) {
        if (isReleased2()) return;
        // The same state again does nothing; the new state is stored before the dispatcher and
        // callback checks, so with either one missing it is recorded without subscribing.
        if (this.bookState == bookState) return;
        this.bookState = bookState;

        EventDispatcher d = dispatcher;
        if (d == null) return;

        ProxyCallback c = callback;
        if (c == null) return;

        try {
            if (bookState == ColorLayer.FORE) {
                d.setEnabled(true);
                //--------- Debug info ------------
                if (debugLog) {
                    StringBuilder str = StringBuilderPool.borrow();
                    str.append("[.]PL: register book: ").append(book);
                    ConsoleLogger.println(str.toString());
                    StringBuilderPool.recycle(str);
                }
                //---------------------------------
                if (book.getPolicy() == QuoteMode.NONE) {
                    depthLimit = 1;
                    topOfBook = ServiceLocator.getInstance().getQuoteHandler().findQuote(book, BidAskMode.TOP_BID_ASK);
                    if (topOfBook != null) {
                        topOfBook.addListener(this);
                        // Marks the levels stale at once so the next rebuildLevels copies the
                        // quote; then the callback refreshes and a reset is flagged.
                        refreshTopOfBook(topOfBook);
                        c.onRefresh();
                        d.markReset();
                    }
                } else {
                    // Other contracts register a depth book for the configured source at the
                    // preferred depth; the COMBINED source also registers an implied book whose
                    // volumes are merged in by price.
                    depthLimit = determinePreferredDepth(book, settings);
                    BookMode source = sourceOf(settings);
                    primaryDepth = ServiceLocator.getInstance().getDomHandler().registerContract(book, depthLimit, source);
                    if (primaryDepth != null) {
                        if (source == BookMode.COMBINED)
                            impliedDepth = ServiceLocator.getInstance().getDomHandler().registerContract(book, depthLimit, BookMode.IMPLIED);
                        primaryDepth.addListener(this);
                        onStateChanged(primaryDepth);
                        c.onRefresh();
                        d.markReset();
                    }
                }
            } else {
                // Any other state, null included, disables dispatching and passes the held books
                // back through queueContract, using the depth computed from the current settings.
                d.setEnabled(false);
                int depthLimit = determinePreferredDepth(book, settings);
                if (impliedDepth != null) {
                    impliedDepth = null;
                    ServiceLocator.getInstance().getDomHandler().queueContract(book, depthLimit, BookMode.IMPLIED);
                }
                if (primaryDepth != null) {
                    primaryDepth.removeListener(this);
                    primaryDepth = null;
                    //--------- Debug info ------------
                    if (debugLog) {
                        StringBuilder str = StringBuilderPool.borrow();
                        str.append("[.]PL: unregister book: ").append(book);
                        ConsoleLogger.println(str.toString());
                        StringBuilderPool.recycle(str);
                    }
                    //---------------------------------
                    ServiceLocator.getInstance().getDomHandler().queueContract(book, depthLimit, sourceOf(settings));
                }
                if (topOfBook != null) {
                    topOfBook.removeListener(this);
                    topOfBook = null;
                    //--------- Debug info ------------
                    if (debugLog) {
                        StringBuilder str = StringBuilderPool.borrow();
                        str.append("[.]PL: unregister book: ").append(book);
                        ConsoleLogger.println(str.toString());
                        StringBuilderPool.recycle(str);
                    }
                    //---------------------------------
                    ServiceLocator.getInstance().getQuoteHandler().loadQuote(book, BidAskMode.TOP_BID_ASK);
                }
            }
        } catch (Throwable t) {
            // Failures are reported; the new state stays stored even if subscribing stopped part
            // way.
            ErrorReporter.report(t, getClass(), "PL proxy - set ground");
        }
    }

    public void setSettings(ProxyKey settings) {
        // Same thread handling as setBookState, with a task carrying the new settings.
        if (SwingUtils.isOnEventThread()) {
            Element2 task = new Element2(this, settings);
            ContextRegistry.getOrCreateInstance().getContext(bookName).submit(task);
        } else
            applySettings(settings);
    }

    void applySettings(ProxyKey settings) {
        if (isReleased2()) return;
        // Equal settings, meaning the same source, cap flag and depth, change nothing.
        if (this.settings.equals(settings)) return;
        ProxyKey oldsettings = this.settings;
        this.settings = settings;

        // For NONE-policy contracts only the stored settings change, since their top-of-book
        // subscription does not use the depth or source.
        if ((book != null) && (book.getPolicy() == QuoteMode.NONE)) return;

        ProxyCallback callback = this.callback;
        if (callback == null) return;

        EventDispatcher d = dispatcher;
        if (d == null) return;

        // The release uses the depth and source of the old settings, matching the values the
        // current registration was made with.
        int depthLimit = determinePreferredDepth(book, oldsettings);

        if (impliedDepth != null) {
            impliedDepth = null;
            ServiceLocator.getInstance().getDomHandler().queueContract(book, depthLimit, BookMode.IMPLIED);
        }
        if (primaryDepth != null) {
            primaryDepth.removeListener(this);
            primaryDepth = null;
            //--------- Debug info ------------
            if (debugLog) {
                StringBuilder str = StringBuilderPool.borrow();
                str.append("[.]PL: unregister book: ").append(book);
                ConsoleLogger.println(str.toString());
                StringBuilderPool.recycle(str);
            }
            //---------------------------------
            ServiceLocator.getInstance().getDomHandler().queueContract(book, depthLimit, sourceOf(oldsettings));
        }

        // Registration is redone only in the FORE state; otherwise the new settings apply at the
        // next switch to FORE.
        if (bookState == ColorLayer.FORE) {
            //--------- Debug info ------------
            if (debugLog) {
                StringBuilder str = StringBuilderPool.borrow();
                str.append("[.]PL: register book: ").append(book);
                ConsoleLogger.println(str.toString());
                StringBuilderPool.recycle(str);
            }
            //---------------------------------
            this.depthLimit = determinePreferredDepth(book, settings);
            BookMode source = sourceOf(settings);
            primaryDepth = ServiceLocator.getInstance().getDomHandler().registerContract(book, this.depthLimit, source);
            if (primaryDepth != null) {
                if (source == BookMode.COMBINED)
                    impliedDepth = ServiceLocator.getInstance().getDomHandler().registerContract(book, this.depthLimit, BookMode.IMPLIED);
                primaryDepth.addListener(this);
                onStateChanged(primaryDepth);
            }
            // onRefresh, onUpdate and the reset flag run even if registration returned null.
            callback.onRefresh();
            callback.onUpdate();
            d.markReset();
        }
    }

    /**
     * Example: a future with a provisioned limit of 20 and settings limited to 10 gives 10; a
     * limit of 0 with the same settings also gives 10; unlimited settings keep 20. A contract of
     * none of the three kinds starts at -1, and an exception is reported and returns the value
     * reached so far.
     */
    private int determinePreferredDepth(Contract book, ProxyKey settings) {
        int depth = -1;

        try {
            ContractFactory cf = ContractFactory.getInstance();
            if (cf.canResolve(book)) {
                // A resolvable contract is checked in its normalized form; if normalizing yields
                // null, the result is -1.
                book = cf.normalize(book);
                if (book == null) return depth;
            }

            if (cf.isFuture(book)) {
                depth = Provisioning.getInstance().getLimit(30);
                // 0 and -1 from provisioning both mean no limit.
                if ((depth == -1) || (depth == 0)) depth = -1;
            } else if (cf.isOption(book)) {
                depth = Provisioning.getInstance().getLimit(31);
                if ((depth == -1) || (depth == 0)) depth = -1;
            } else if (cf.isStrategy(book)) {
                depth = Provisioning.getInstance().getLimit(32);
                if ((depth == -1) || (depth == 0)) depth = -1;
            }

            // A limited setting caps the depth at maxDepth, or supplies it when there is no
            // provisioned limit.
            if ((settings != null) && settings.getLimited()) {
                if (depth == -1)
                    depth = settings.getMaxDepth();
                else if (depth > settings.getMaxDepth())
                    depth = settings.getMaxDepth();
            }

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "PL proxy - determine the preferred depth");
        }

        return depth;
    }

    private BookMode sourceOf(ProxyKey settings) {
        return settings == null ? null : settings.getSource();
    }

    // Check if the proxy contains a book entry at the specific price
    //
    public int findAskIndex(double price) {
        // Asks are searched assuming prices rise as the index rises.
        try {
            if (Double.isNaN(price)) return -1;

            Contract book = this.book;
            if (book == null) return -1;

            int count = getLevelCount();
            if (count == 0) return -1;

            int b = 0;
            int e = count - 1;

            while ((e >= b) && Double.isNaN(getPrice(e, false))) e--;

            int m = 0;
            if (e < b) return -1;
            if (book.compareValues(getPrice(b, false), price) == 0) return b;
            if (book.compareValues(getPrice(e, false), price) == 0) return e;

            // A target below the middle price moves the upper bound down. Example: 100, 101, 102,
            // 103 and target 101 miss both ends, and m=1 matches.
            while (b <= e) {
                m = b + (e - b) / 2;
                int compareValue = book.compareValues(price, getPrice(m, false));

                if (compareValue < 0) // less than
                    e = m - 1;
                else if (compareValue > 0) // greater than
                    b = m + 1;
                else
                    return m;
            }

            return -1;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "PL - search for the Ask position");
            return -1;
        }
    }

    /**
     * Same steps as findAskIndex on the bid side, but bids are searched assuming prices fall as
     * the index rises.
     */
    public int findBidIndex(double price) {
        try {
            if (Double.isNaN(price)) return -1;
            Contract book = this.book;
            if (book == null) return -1;

            int count = getLevelCount();
            if (count == 0) return -1;

            int b = 0;
            int e = count - 1;

            while ((e >= b) && Double.isNaN(getPrice(e, true))) e--;

            int m = 0;
            if (e < b) return -1;
            if (book.compareValues(getPrice(b, true), price) == 0) return b;
            if (book.compareValues(getPrice(e, true), price) == 0) return e;

            while (b <= e) {
                m = b + (e - b) / 2;
                int compareValue = book.compareValues(price, getPrice(m, true));
                // A target below the middle bid lies further down the list, so the lower bound
                // moves up. Example: 105, 104, 103, 102 and target 104 give m=1, a match.
                if (compareValue < 0) // less than
                    b = m + 1;
                else if (compareValue > 0) // greater than
                    e = m - 1;
                else
                    return m;
            }
            return -1;
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "PL - search for the Bid position");
            return -1;
        }
    }

    // Retrieve the source of owner proxy
    //
    public BookMode getDepthSource() {
        return sourceOf(settings);
    }
}
