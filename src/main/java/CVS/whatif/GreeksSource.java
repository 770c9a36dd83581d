/*
 * Supplies every input GreeksModel.updateGreeks reads. These cover current and base prices,
 * shifts, volatilities and pricing models, and the shock with its percent flag. They also cover
 * the base and display price modes and whether greeks should be recalculated.
 */
package CVS.whatif;

import CVS.G.greeks.PricingModel;
import CVS.ui.options.PriceType;

public interface GreeksSource
{
    double getCurrentValue();

    double getCurrentPrice();

    double getTheoreticalValue();

    double getBasePrice();

    double getCurrentVolatility();

    double getBaseVolatility();

    double getCurrentShift();

    double getBaseShift();

    String getUnderlyingLabel();

    PricingModel getCurrentGreeks();

    PricingModel getBaseGreeks();

    boolean isPercentShock();

    int getShockPercent();

    PriceType getBaseMode();

    PriceType getDisplayMode();

    boolean shouldRecalculate();
}
