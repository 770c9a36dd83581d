/*
 * Registers itself with a BidAskEstimator as an EstimationSource, answering the estimator's
 * queries about which contract and price layer to estimate and whether a quote is wanted. Each
 * estimated bid or ask is forwarded to an EstimatedPriceCallback as ESTIMATED_BID or
 * ESTIMATED_ASK. Registration happens in the constructor and is undone by release, which also
 * drops the estimator and the callback.
 */
package CVS.quotes.monitor;

import CVS.LifecycleObject;
import CVS.ProductConfig;
import CVS.contract.Contract;
import CVS.cache.TextLayer;
import CVS.tooltip.BidAskEstimator;
import CVS.tooltip.EstimationSource;
import CVS.tooltip.Side;

/**
 * Listens to instrument, reports bid/ask estimates to {@link EstimatedPriceCallback}
 * Subscription must be explicitly enabled.
 *
 */
class EstimatedPriceSubscription extends LifecycleObject
    implements EstimationSource {
    private BidAskEstimator quoteSource;
    private Contract instrument;
    private TextLayer priceMode;
    private LoadState accountType;
    private boolean enabled;
    private EstimatedPriceCallback callback;

    public EstimatedPriceSubscription(Contract instrument, TextLayer priceMode,
            LoadState accountType, BidAskEstimator quoteSource,
            EstimatedPriceCallback callback) {
        this.instrument = instrument;
        this.callback = callback;
        this.quoteSource = quoteSource;
        this.priceMode = priceMode;
        this.accountType = accountType;
        // Subscriptions start disabled, so hasQuote answers false until setEnabled(true) is called
        // in a devel or test configuration.
        enabled = false;
        
        // All fields are assigned before registering, so the estimator finds them set if it
        // queries at once.
        quoteSource.addQuote(this);
    }

    @Override
    public void release() {
        if(isReleased2()) {
            return;
        }
        quoteSource.removeQuote(this);
        quoteSource = null;
        callback = null;
        super.release();
    }

    @Override
    public Contract getUnderlying() {
        return instrument;
    }

    @Override
    public TextLayer getEstimate() {
        return priceMode;
    }

    public void setPriceMode(TextLayer priceMode) {
        this.priceMode = priceMode;
    }

    public void setAccountType(LoadState accountType) {
        this.accountType = accountType;
    }

    @Override
    public void setQuote(Side side, double value) {
        // Sides other than BID and ASK are ignored.
        if (side == Side.BID) {
            callback.onEstimatedPrice(QuoteField.ESTIMATED_BID, value);
        } else if (side == Side.ASK) {
            callback.onEstimatedPrice(QuoteField.ESTIMATED_ASK, value);
        }
    }

    /**
     * {@inheritDoc}
     * Subscription must be enabled  
     */
    @Override public boolean hasQuote(Side side) {
        // The side is not examined, so both sides get the same answer, which needs all three
        // conditions. A later setPriceMode or setAccountType can therefore switch the answer
        // without registering again.
        return enabled &&
                (priceMode == TextLayer.FORE) &&
                (accountType == LoadState.REGISTERED);
    }

    /**
     * Estimates are available only in test/devel environment.
     */
    public void setEnabled(boolean enable) {
        enabled = enable && ProductConfig.isDevelOrTest();
    }
}
