/*
 * Holds one computed volatility result: original and adjusted volatilities, a quantity, a
 * volatility, the PricingModel, and the deviated volatility. Values are set only in the
 * constructor. The constructor argument named remaining is stored as the value getVolatility
 * returns. PriceStore uses getDeviatedVolatility as an option's baseline volatility.
 */
package CVS.options.pricing;

import CVS.G.greeks.PricingModel;

public class VolatilityQuote {
    private double originalVolatility;
    private double adjustedVolatility;
    private int quantity;
    private double volatility;
    private PricingModel source;
    private double deviatedVolatility;

    public VolatilityQuote(double originalVolatility,double adjustedVolatility,int quantity,double remaining,
            PricingModel source,double deviatedVolatility) {
        this.originalVolatility = originalVolatility;
        this.adjustedVolatility = adjustedVolatility;
        this.quantity = quantity;
        this.volatility = remaining;
        this.source = source;
        this.deviatedVolatility = deviatedVolatility;
    }

    public double getOriginalVolatility() {
        return originalVolatility;
    }

    public double getAdjustedVolatility() {
        return adjustedVolatility;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getVolatility() {
        return volatility;
    }

    public PricingModel getSource() {
        return source;
    }

    public double getDeviatedVolatility() {
        return deviatedVolatility;
    }
}
