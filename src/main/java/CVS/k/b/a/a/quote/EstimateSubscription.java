package CVS.k.b.a.a.quote;

import CVS.LifecycleObject;
import CVS.cache.TextLayer;
import CVS.contract.Contract;
import CVS.quotes.QuoteModel;
import CVS.tooltip.BidAskEstimator;
import CVS.tooltip.EstimationSource;
import CVS.tooltip.Side;
import CVS.util.ErrorReporter;

/**
 * This Class is used to subscribe to a contract for a quote estimation source
 */
public class EstimateSubscription extends LifecycleObject implements EstimationSource
{
    /**
     * Receives each estimate as a string through onValueChanged.
     */
    private FieldListener owner;
    private BidAskEstimator estimator;

    private QuoteModel quote;

    
    /**
     * Constructor
     */
    public EstimateSubscription(FieldListener owner, QuoteModel quote, BidAskEstimator estimator)
    {
        // Fields are set before estimator.addQuote below. An estimate that arrives during
        // registration therefore already finds quote and owner.
        this.quote = quote;
        this.owner = owner;
        this.estimator = estimator;

        // Subscribe to the source
        estimator.addQuote(this);
    }

    
    /**
     * Releases this instance
     */
    @Override
    public void release()
    {
        // A second release returns here and does nothing.
        if (isReleased())
            return;

        // Unsubscribe from the source
        estimator.removeQuote(this);

        // Set the fields to null
        this.estimator = null;
        // With quote set to null, later setQuote calls do nothing and getUnderlying returns null.
        this.quote = null;
        super.release();
    }


    /**
     * Get the layer this is being shown in
     */
    @Override
    public TextLayer getEstimate()
    {
        return TextLayer.FORE;
    }


    /**
     * Forward a price estimate for the given side to the owner
     */
    @Override
    public void setQuote(Side side, double estimate)
    {
        if (this.quote == null)
            return;

        try
        {
            // For example, 101.5 becomes "101.5".
            String value = Double.toString(estimate);
            // ASK is sent as "eak"; any other side is sent as "ebd".
            if (side == Side.ASK)
                owner.onValueChanged(quote, "eak", value);
            else
                owner.onValueChanged(quote, "ebd", value);
        }

        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "price estimation event");
        }
    }


    /**
     * See if we have a quote
     */
    @Override
    public boolean hasQuote(Side side)
    {
        // Reports a quote for every side, whether or not this instance is released.
        return true;
    }


    /**
     * Get the underlying contract
     */
    @Override
    public Contract getUnderlying()
    {
        if (this.quote != null)
            return this.quote.getUnderlying();

        return null;
    }
}
