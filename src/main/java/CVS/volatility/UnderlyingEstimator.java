/*
 * Estimates an underlying's BD and AK by trying pricing methods in a fixed order, using three
 * methods built on one quote session and released together. The BD and AK entry points try the
 * calendar spread method first and the differential method second. They return the first non-NaN
 * result and record in the PricingContext which method produced it. The reversal method is reached
 * only by the two "All" variants, which run all three methods in turn for their debug output and
 * return the reversal result.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.quotes.QuoteSession;

class UnderlyingEstimator extends LifecycleObject
{
    private UnderlyingCalendarSpread calendarEstimator;
    private OptionReversalMethod reversalEstimator;
    private DifferentialEstimator differentialEstimator;

    //-----------------------------------------------------

    public UnderlyingEstimator(QuoteSession quoteSource, OptionsMonitor market)
    {
        calendarEstimator = new UnderlyingCalendarSpread(quoteSource);
        reversalEstimator = new OptionReversalMethod(quoteSource, market);
        differentialEstimator = new DifferentialEstimator(quoteSource);
    }

    @Override
    public void release()
    {
        if (isReleased2()) return;

        calendarEstimator.release();
        reversalEstimator.release();
        differentialEstimator.release();

        super.release();
    }

    //-----------------------------------------------------
    // Public methods
    //-----------------------------------------------------

    public double estimateUnderlyingBd(Contract underlying, PricingModel priceModel, PricingContext pc, DebugContext debug)
    {
        if ((debug != null) && debug.isEnabled())
        {
            debug.logHeader("Underlying Price");
            debug.log("Estimate underlying BD for: " + underlying);
        }

        double bdPrice = Double.NaN;

        // A null model means both methods are tried, CALENDAR_SPREAD or DIFFERENTIAL runs only
        // that one, and any other model returns NaN without running anything. Example: with a null
        // model, calendar gives NaN and differential gives 101.5, so the spread type becomes
        // DIFFERENTIAL and 101.5 is returned.
        if ((priceModel == PricingModel.CALENDAR_SPREAD) || (priceModel == null))
        {
            bdPrice = runBdEstimator(calendarEstimator, underlying, pc, debug);

            if (!Double.isNaN(bdPrice))
            {
                // The spread type is written only on success, so a failed attempt leaves whatever
                // the context already held.
                if (pc != null) pc.setSpreadType(SpreadType.CALENDAR_SPREAD);

                return bdPrice;
            }
        }

        if ((priceModel == PricingModel.DIFFERENTIAL) || (priceModel == null))
        {
            bdPrice = runBdEstimator(differentialEstimator, underlying, pc, debug);

            if (!Double.isNaN(bdPrice))
            {
                if (pc != null) pc.setSpreadType(SpreadType.DIFFERENTIAL);
                return bdPrice;
            }
        }

        // Reached when every permitted method returned NaN.
        return Double.NaN;
    }

    //-----------------------------------------------------

    private double runBdEstimator(PricingMethod method, Contract underlying, PricingContext pc, DebugContext debug)
    {
        if ((debug != null) && debug.isEnabled()) debug.log(method.getName());

        // Wall-clock milliseconds around the call; the figure only feeds the debug log.
        long ts = System.currentTimeMillis();
        double result = method.computePrice(underlying, pc, debug);
        long te = System.currentTimeMillis();

        if ((debug != null) && debug.isEnabled()) debug.log("BD = " + debug.formatPrice(result) + ", computed in " + (te - ts) + " ms");

        return result;
    }

    //-----------------------------------------------------

    public double estimateUnderlyingAk(Contract underlying, PricingModel priceModel, PricingContext pc, DebugContext debug)
    {
        if ((debug != null) && debug.isEnabled())
        {
            debug.logHeader("Underlying Price");
            debug.log("Estimate underlying AK for: " + underlying);
        }

        double akPrice = Double.NaN;

        // Same model selection and fallback as the BD path.
        if ((priceModel == PricingModel.CALENDAR_SPREAD) || (priceModel == null))
        {
            akPrice = runAkEstimator(calendarEstimator, underlying, pc, debug);

            if (!Double.isNaN(akPrice))
            {
                if (pc != null) pc.setSpreadType(SpreadType.CALENDAR_SPREAD);
                return akPrice;
            }
        }

        if ((priceModel == PricingModel.DIFFERENTIAL) || (priceModel == null))
        {
            akPrice = runAkEstimator(differentialEstimator, underlying, pc, debug);

            if (!Double.isNaN(akPrice))
            {
                if (pc != null) pc.setSpreadType(SpreadType.DIFFERENTIAL);
                return akPrice;
            }
        }

        return Double.NaN;
    }

    //-----------------------------------------------------

    private double runAkEstimator(PricingMethod method, Contract underlying, PricingContext pc, DebugContext debug)
    {
        if ((debug != null) && debug.isEnabled()) debug.log(method.getName());

        long ts = System.currentTimeMillis();
        // computeGreek is the AK counterpart of computePrice on PricingMethod, as
        // OptionReversalMethod shows.
        double result = method.computeGreek(underlying, pc, debug);
        long te = System.currentTimeMillis();

        if ((debug != null) && debug.isEnabled()) debug.log("AK = " + debug.formatPrice(result) + ", computed in " + (te - ts) + " ms");

        return result;
    }

    //-----------------------------------------------------

    public double estimateUnderlyingBdAll(Contract underlying, PricingContext pc, DebugContext debug)
    {
        if ((debug != null) && debug.isEnabled())
        {
            debug.logHeader("Underlying Price");
            debug.log("Estimate underlying BD for: " + underlying);
        }

        double result;

        // Each run overwrites result, so the calendar and differential figures appear only in the
        // debug log, and no spread type is recorded on this path.
        result = runBdEstimator(calendarEstimator, underlying, pc, debug);

        if ((debug != null) && debug.isEnabled()) debug.log("---------------------------------------------------------------");

        result = runBdEstimator(differentialEstimator, underlying, pc, debug);

        if ((debug != null) && debug.isEnabled()) debug.log("---------------------------------------------------------------");

        // The reversal method runs last, so its value, NaN included, is what the caller gets.
        result = runBdEstimator(reversalEstimator, underlying, pc, debug);

        if ((debug != null) && debug.isEnabled()) debug.log("---------------------------------------------------------------");

        return result;
    }

    //-----------------------------------------------------

    public double estimateUnderlyingAkAll(Contract underlying, PricingContext pc, DebugContext debug)
    {
        if ((debug != null) && debug.isEnabled())
        {
            debug.logHeader("Underlying Price");
            debug.log("Estimate underlying AK for: " + underlying);
        }

        double result;

        result = runAkEstimator(calendarEstimator, underlying, pc, debug);

        if ((debug != null) && debug.isEnabled()) debug.log("---------------------------------------------------------------");

        result = runAkEstimator(differentialEstimator, underlying, pc, debug);

        if ((debug != null) && debug.isEnabled()) debug.log("---------------------------------------------------------------");

        // As in the BD variant, only this last result is returned.
        result = runAkEstimator(reversalEstimator, underlying, pc, debug);

        if ((debug != null) && debug.isEnabled()) debug.log("---------------------------------------------------------------");

        return result;
    }
}
