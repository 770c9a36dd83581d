/*
 * Subscribes to live top-of-book quotes for a contract and buffers incoming last, bid and ask
 * ticks until the task collects them. The constructor posts a RegisterTask to the "ALGO" context;
 * that task looks the quote up, adds this object as a listener and reports ready or failed to the
 * callback. release posts the matching UnregisterTask. onUnderlyingUpdated appends ticks to three
 * private SampleSeries, each guarded by its own lock. updateQuoteData moves those samples into the
 * SourceQuoteData series and sets its prices, sizes, timestamps and ready flag. The buffers are
 * therefore shared between the quote callbacks and whoever calls updateQuoteData.
 */
package algo.datasource;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.quotes.BidAskMode;
import CVS.quotes.SyntheticQuoteListener;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServiceLocator;
import CVS.K.algo.PriceField;
import CVS.K.algo.QuoteSizeField;
import CVS.K.a.data.SampleSeries;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.util.ContextRegistry;
import CVS.util.StringBuilderPool;

class QuoteSubscriber extends LifecycleObject implements SyntheticQuoteListener {
    /**
     * Cleared on release; after that, ready and failure notices are dropped.
     */
    private QuoteDataCallback listener;
    private SourceQuoteData quoteData;
    /**
     * Set by register in the posted task and read by updateQuoteData; it is null until
     * registration succeeds, and null again after unregister.
     */
    private QuoteModel subscription;
    /**
     * Filled by onUnderlyingUpdated and emptied by copyHistory; each series object also serves as
     * the lock for its own buffer.
     */
    private SampleSeries lastHistory;
    private SampleSeries bidHistory;
    private SampleSeries askHistory;
    public QuoteSubscriber( SourceQuoteData quoteData, QuoteDataCallback listener) {
        this.quoteData=quoteData;
        this.listener=listener;
        lastHistory=new SampleSeries( PriceField.LAST);
        bidHistory=new SampleSeries( PriceField.BID);
        askHistory=new SampleSeries( PriceField.ASK);
        // A missing quote data or contract fails at once, calling onFailed on the listener from
        // inside the constructor.
        Contract contract=quoteData==null?null:quoteData.getInstrument();
        if ( contract!=null) {
            // Registration is posted to the "ALGO" context as a task instead of running here, so
            // ready or failed is reported from wherever that task executes.
            ContextRegistry.getOrCreateInstance().getContext("ALGO").post( new RegisterTask( this, contract));
        } else {
            notifyFailed();
        }
    }
    @Override
    public void release() {
        // A repeated release returns early.
        if ( isReleased2()) return;
        Contract contract=quoteData==null?null:quoteData.getInstrument();
        if ( contract!=null) {
            // The contract is captured now because quoteData is cleared below, possibly before the
            // posted task runs; the subscription field is left for unregister to detach.
            ContextRegistry.getOrCreateInstance().getContext("ALGO").post( new UnregisterTask( this, contract));
        }
        // The buffers are released here and never recreated.
        lastHistory.release(); bidHistory.release(); askHistory.release();
        quoteData=null; listener=null;
        super.release();
    }
    final void register( Contract contract) {
        try {
            // Always the top bid/ask level, and unregister uses the same level, so releaseQuote
            // matches the earlier findQuote.
            BidAskMode level=BidAskMode.TOP_BID_ASK;
            StringBuilder to=StringBuilderPool.borrow();
            to.append( "[.]");
            to.append( "ALGO"); to.append( '@');
            to.append( level);
            to.append( ": registering contract: "); to.append( contract);
            ConsoleLogger.println( to.toString());
            // The pooled builder goes back once its text has been printed.
            StringBuilderPool.recycle( to);
            // A null lookup reports failure. Otherwise this object becomes a listener before ready
            // is reported, so ticks can be buffered before the task reaches INITED.
            subscription=ServiceLocator.getInstance().getQuoteHandler().findQuote( contract, level);
            if ( subscription==null) {
                notifyFailed();
            } else {
                subscription.addListener( this);
                notifyReady();
            }
        } catch ( Throwable e) {
            // Any exception, including one thrown while adding the listener or notifying, reports
            // failure before the error is logged.
            notifyFailed();
            ErrorReporter.report( e, getClass(), "ALGO - quote data source - register: "+contract);
        }
    }
    final void unregister( Contract contract) {
        try {
            BidAskMode level=BidAskMode.TOP_BID_ASK;
            StringBuilder to=StringBuilderPool.borrow();
            to.append( "[.]");
            to.append( "ALGO"); to.append( '@');
            to.append( level);
            to.append( ": unregistering contract: "); to.append( contract);
            ConsoleLogger.println( to.toString());
            StringBuilderPool.recycle( to);
            // Only a subscription that was found is detached and released, so unregistering after
            // a failed register only logs.
            if ( subscription!=null) {
                subscription.removeListener( this);
                subscription=null;
                ServiceLocator.getInstance().getQuoteHandler().releaseQuote( contract, level);
            }
        } catch ( Throwable e) {
            ErrorReporter.report( e, getClass(), "ALGO - quote data source - unregister: "+contract);
        }
    }
    private void notifyFailed() {
        // The field is read once; after release it is null and the notice is skipped.
        QuoteDataCallback listener=this.listener;
        if ( listener!=null) listener.onFailed();
    }
    private void notifyReady() {
        QuoteDataCallback listener=this.listener;
        if ( listener!=null) listener.onReady();
    }
    /**
     * Single-field replace, delete and insert notices are ignored; only whole updates are
     * buffered.
     */
    @Override
    public void onFieldReplaced( QuoteModel quote, String field, double oldValue, double newValue, long size, int level) { }
    @Override
    public void onFieldDeleted( QuoteModel quote, String field, double value, long size, int level) { }
    @Override
    public void onFieldInserted( QuoteModel quote, String field, double value, long size, int level) { }
    @Override
    public void onUnderlyingUpdated( QuoteModel quote, ObjectListView fields) {
        try {
            // Each group is added only when its price key is among the changed fields. For
            // example, a change list holding "bd" and "ak" but not "ls" adds one sample to the bid
            // buffer and one to the ask buffer. Each group reads its price, size and timestamp
            // keys.
            if ( fields.indexOfEqual( "ls")>=0) {
                double value=quote.getValueFor( "ls");
                long volume=quote.getRoundedLong( "lssz");
                long time=quote.getTimestamp( "lsts");
                // Locking the buffer keeps copyHistory from clearing it in the middle of an add.
                synchronized ( lastHistory) {
                    lastHistory.add( value, volume, time);
                }
            }
            if ( fields.indexOfEqual( "bd")>=0) {
                double value=quote.getValueFor( "bd");
                long volume=quote.getRoundedLong( "bdsz");
                long time=quote.getTimestamp( "bdts");
                synchronized ( bidHistory) {
                    bidHistory.add( value, volume, time);
                }
            }
            if ( fields.indexOfEqual( "ak")>=0) {
                double value=quote.getValueFor( "ak");
                long volume=quote.getRoundedLong( "aksz");
                long time=quote.getTimestamp( "akts");
                synchronized ( askHistory) {
                    askHistory.add( value, volume, time);
                }
            }
        } catch ( Throwable e) {
            // An exception is reported and drops the groups of this update that were not yet
            // added.
            ErrorReporter.report( e, getClass(), "ALGO - quote data source - update");
        }
    }
    public void updateQuoteData() {
        SourceQuoteData quoteData=this.quoteData;
        // Nothing happens until both the quote data and a registered subscription exist, so passes
        // before registration leave the quote untouched.
        if ( quoteData==null) return;
        QuoteModel subscription=this.subscription;
        if ( subscription==null) return;
        try {
            SampleSeries lastSeries=quoteData.getSeries( PriceField.LAST);
            // Each copy replaces the target series with the samples buffered since the previous
            // call and empties the buffer.
            copyHistory( this.lastHistory, lastSeries);
            SampleSeries bidSeries=quoteData.getSeries( PriceField.BID);
            copyHistory( this.bidHistory, bidSeries);
            SampleSeries askSeries=quoteData.getSeries( PriceField.ASK);
            copyHistory( this.askHistory, askSeries);
            // use the newest collected sample, otherwise the current subscription values
            if ( lastSeries.getCount()>0) {
                // Index of the newest sample; for example, three buffered samples give index 2.
                int last=lastSeries.getCount()-1;
                quoteData.setPrice( PriceField.LAST, lastSeries.getValue( last));
                quoteData.setTimestamp( QuoteSizeField.TRADE_SIZE, lastSeries.getTime( last));
                quoteData.setSize( PriceField.LAST, lastSeries.getVolume( last));
            } else {
                quoteData.setPrice( PriceField.LAST, subscription.getValueFor( "ls"));
                quoteData.setTimestamp( QuoteSizeField.TRADE_SIZE, subscription.getRoundedLong( "lssz"));
                quoteData.setSize( PriceField.LAST, subscription.getTimestamp( "lsts"));
            }
            if ( bidSeries.getCount()>0) {
                int last=bidSeries.getCount()-1;
                quoteData.setPrice( PriceField.BID, bidSeries.getValue( last));
                quoteData.setTimestamp( QuoteSizeField.BID_SIZE, bidSeries.getTime( last));
                quoteData.setSize( PriceField.BID, bidSeries.getVolume( last));
            } else {
                quoteData.setPrice( PriceField.BID, subscription.getValueFor( "bd"));
                quoteData.setTimestamp( QuoteSizeField.BID_SIZE, subscription.getRoundedLong( "bdsz"));
                quoteData.setSize( PriceField.BID, subscription.getTimestamp( "bdts"));
            }
            if ( askSeries.getCount()>0) {
                int last=askSeries.getCount()-1;
                quoteData.setPrice( PriceField.ASK, askSeries.getValue( last));
                quoteData.setTimestamp( QuoteSizeField.ASK_SIZE, askSeries.getTime( last));
                quoteData.setSize( PriceField.ASK, askSeries.getVolume( last));
            } else {
                quoteData.setPrice( PriceField.ASK, subscription.getValueFor( "ak"));
                quoteData.setTimestamp( QuoteSizeField.ASK_SIZE, subscription.getRoundedLong( "aksz"));
                quoteData.setSize( PriceField.ASK, subscription.getTimestamp( "akts"));
            }
            // High, low, settlement, previous and total volume always come straight from the
            // subscription, with no buffering.
            quoteData.setPrice( PriceField.HIGH, subscription.getValueFor( "hg"));
            quoteData.setPrice( PriceField.LOW, subscription.getValueFor( "lw"));
            quoteData.setPrice( PriceField.SETTLEMENT, subscription.getValueFor( "st"));
            quoteData.setPrice( PriceField.PREVIOUS, subscription.getValueFor( "ps"));
            quoteData.setTimestamp( QuoteSizeField.TOTAL_VOLUME, subscription.getRoundedLong( "vl"));
            // The ready flag follows the subscription's trading state on every update.
            quoteData.setReady( subscription.isTrading());
        } catch ( Throwable e) {
            ErrorReporter.report( e, getClass(), "ALGO - update the quote data");
        }
    }
    // moves the samples collected since the last update into the target series
    private void copyHistory( SampleSeries source, SampleSeries target) {
        try {
            // The source lock is held across the copy and the clear, so a tick arriving meanwhile
            // waits and lands in the emptied buffer for the next call, neither lost nor copied
            // twice.
            synchronized ( source) {
                // The target is cleared first, so it holds only this call's samples; an empty
                // buffer leaves it empty, and updateQuoteData then falls back to subscription
                // values.
                target.clear();
                for ( int i=0; i<source.getCount(); i++) {
                    target.add( source.getValue( i), source.getTime( i), source.getVolume( i));
                }
                source.clear();
            }
        } catch ( Throwable e) {
            // A failure is reported and the buffer may keep its samples for the next call.
            ErrorReporter.report( e, getClass(), "ALGO - update the quote data - history");
        }
    }
}
