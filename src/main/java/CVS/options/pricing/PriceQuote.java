/*
 * Holds the result of one option price computation: original and adjusted prices, a quantity, the
 * volatility used, the PricingModel that produced it, and the deviated price. Values are set only
 * in the constructor and there are no setters. DeviationCalculator and PriceStore read only
 * getDeviatedPrice as the option's price.
 */
package CVS.options.pricing;

import CVS.G.greeks.PricingModel;

public class PriceQuote {
    private double originalPrice;
    private double adjustedPrice;
    private int quantity;
    private double volatility;
    private PricingModel source;
    private double deviatedPrice;

    public PriceQuote(double originalPrice,double adjustedPrice,int quantity,double volatility,
            PricingModel source,double deviatedPrice) {
        this.originalPrice = originalPrice;
        this.adjustedPrice = adjustedPrice;
        this.quantity = quantity;
        this.volatility = volatility;
        this.source = source;
        this.deviatedPrice = deviatedPrice;
    }

    public double getOriginalPrice() {
        return originalPrice;
    }

    public double getAdjustedPrice() {
        return adjustedPrice;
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

    public double getDeviatedPrice() {
        return deviatedPrice;
    }
}
