/*
 * Adapts a VolSamplePoint and two ValueProviders to OpcPointSource, fixing the underlying's
 * reference value once at construction. Each option quote is then valued by the production
 * provider and turned into a volatility by the VolSamplePoint against that reference.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;

import java.util.Objects;

class OpcPointSourceAdapter extends LifecycleObject
    implements OpcPointSource
{

    /**
     * The reference value stays NaN when the session is null or the underlying has no quote, which
     * makes hasValue false.
     */
    public OpcPointSourceAdapter(OpcEstimator that, VolSamplePoint point, Contract iUlSymbol, QuoteSession iqssession, ValueProvider label, ValueProvider production)
    {
        super();
        Objects.requireNonNull(that);
        this.point = point;
        pointProvider = production;
        QuoteModel iobquote = iqssession != null ? iqssession.getQuote(iUlSymbol) : null;
        if(iobquote != null)
        {
            referenceValue = label.getValue(iobquote);
        }
    }

    /**
     * Resets the reference value to NaN as well, so hasValue is false after release.
     */
    @Override
    public void release()
    {
        if(isReleased2())
        {
            return;
        } else
        {
            point = null;
            pointProvider = null;
            referenceValue = Double.NaN;
            super.release();
            return;
        }
    }

    @Override
    public boolean hasValue()
    {
        return !Double.isNaN(referenceValue);
    }

    /**
     * The quote's own contract, the production value and the reference value are handed to the
     * VolSamplePoint, which returns the point's volatility.
     */
    @Override
    public double valueOf(QuoteModel iobquote)
    {
        ContractDetails optionscontract = (ContractDetails)iobquote.getUnderlying();
        double value = pointProvider.getValue(iobquote);
        return point.evaluate(optionscontract, value, referenceValue);
    }

    @Override
    public String labelOf(QuoteModel iobquote)
    {
        return pointProvider.getLabel(iobquote);
    }

    private VolSamplePoint point;
    private double referenceValue = Double.NaN;
    private ValueProvider pointProvider;
}
