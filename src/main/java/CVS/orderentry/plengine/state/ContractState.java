/*
 * Keeps the PL state of one instrument for one order: a ContractProfitEngine, a NetPosition built
 * on that engine, and an optional QuoteModel whose changes become reference ticks for the engine.
 * A quote change only sets a flag. refreshQuote, which PlUpdater calls on its timer, consumes that
 * flag and builds a PriceSnapshot. In marked-to-market mode it also attaches the book from the
 * shared MmBookCache. The cache reference is taken in the constructor and must be returned through
 * release, which also detaches the quote listener.
 */
package CVS.orderentry.plengine.state;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.ValuationMethod;
import CVS.orderentry2.ContractProfitEngine;
import CVS.orderentry2.MarkSettings;
import CVS.orderentry2.NetPosition;
import CVS.orderentry2.PriceSnapshot;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;
import CVS.r.order.MessageView;
import CVS.util.ErrorReporter;

/**
 * OrderEntry-specific replica of the Contract/Position struct.
 */
public class ContractState extends LifecycleObject implements SyntheticQuoteListener {
    /**
     * A reference to the order with the particular contract
     */
    private MessageView order;

    /**
     * Associated instrument.
     */
    private Contract instrument;

    /**
     * Associated engine for given contract.
     */
    private ContractProfitEngine engine;

    /**
     * Position container for given contract.
     */
    private NetPosition positions;

    /**
     * Extra attribute that is not the part of the basic state.
     */
    private QuoteModel quote;

    /**
     * Flag Indicator should the quote event be processed or not
     */
    private boolean quoteChanged;

    /**
     * When false, setQuote stores the quote but never registers this object as its listener, so
     * changes arrive only through markQuoteChanged or another setQuote call.
     */
    private boolean autoSubscribe;

    private MmBookCache mmBook;

    public ContractState(final MessageView order, Contract instrument, boolean isAutoSubscribe) {
        this.order = order;
        this.instrument = instrument;
        this.autoSubscribe = isAutoSubscribe;
        // Each instance holds one reference on the shared cache; release returns it, and the cache
        // closes when its last holder does so.
        this.mmBook = MmBookCache.acquire();
        engine = new ContractProfitEngine(order, instrument);
        positions = new NetPosition(order, engine);

        quote = null;
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        // Clearing the quote first detaches this listener; the refresh it triggers returns at once
        // because the quote is now null.
        setQuote(null);
        engine.release();
        positions.release();

        instrument = null;

        MmBookCache.releaseInstance(mmBook);
        mmBook = null;
        super.release();
    }

    public Contract getInstrument() {
        return instrument;
    }

    public ContractProfitEngine getEngine() {
        return engine;
    }

    public NetPosition getPositions() {
        return positions;
    }

    public QuoteModel getQuote() {
        return quote;
    }

    public void setQuote(QuoteModel quote) {
        // The old quote's listener is removed before the field is overwritten, since nothing
        // refers to the old quote afterwards. The changed flag is set so the immediate
        // refreshQuote call pushes the new quote to the engine.
        try {
            if (this.quote != null) {
                this.quote.removeListener(this);
            }

            this.quote = quote;
            quoteChanged = true;
            refreshQuote();

            if (autoSubscribe) {
                if (this.quote != null) {
                    this.quote.addListener(this);
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PL - set the quote in contract struct");
        }
    }

    /**
     * Updates the engine with the reference values for current instrument.
     *
     * @return true if the values were updated and false otherwise.
     */
    boolean refreshQuote() {
        try {
            if (!quoteChanged) {
                return false;
            }
            // The flag is cleared before the quote is read, so an update event that arrives during
            // the refresh sets it again and is handled on the next pass instead of being lost.
            quoteChanged = false;
            QuoteModel lastQuote = quote;
            if (lastQuote == null) {
                return false;
            }
            PriceSnapshot snapshot = new PriceSnapshot(lastQuote.getUnderlying());
            snapshot.update(lastQuote);
            // The snapshot carries a book only in marked-to-market mode; in every other mode
            // priceTier stays null, which ReferencePriceUpdater treats as having no book.
            if (MarkSettings.getInstance().getMarkMethod() == ValuationMethod.MARKED_TO_MARKET) {
                snapshot.priceTier = mmBook.getBook(instrument);
            } else {
                snapshot.priceTier = null;
            }
            engine.setReferenceTick(snapshot);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "PL - check the quote status in contract struct");
        }

        return true;
    }

    public void markQuoteChanged() {
        quoteChanged = true;
    }

    // SyntheticQuoteListener implementation
    @Override
    public void onFieldDeleted(final QuoteModel quote, final String fieldName, final double previous, final long sequence, int cause) {
    }

    /**
     * Individual field changes are ignored; only a whole underlying update marks the quote as
     * changed.
     */
    @Override
    public void onFieldInserted(final QuoteModel quote, final String fieldName, final double value, final long sequence, int cause) {
    }

    @Override
    public void onFieldReplaced(final QuoteModel quote, final String fieldName, final double previous, final double value, final long sequence, int cause) {
    }

    // SyntheticQuoteListener implementation using this class as listener
    @Override
    public void onUnderlyingUpdated(final QuoteModel quote, final ObjectListView fields) {
        // Only marks the state. The engine is updated on the next PlUpdater pass through
        // refreshQuote, so frequent ticks cost one refresh per pass.
        quoteChanged = true;
    }

}
