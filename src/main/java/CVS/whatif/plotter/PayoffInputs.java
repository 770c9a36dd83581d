package CVS.whatif.plotter;

/**
 * The underlying price, option price and volatility that the payoff series are computed around.
 */
class PayoffInputs {
    private final double underlyingPrice;
    private final double optionPrice;
    private final double volatility;

    PayoffInputs(double underlyingPrice, double optionPrice, double volatility) {
        this.underlyingPrice = underlyingPrice;
        this.optionPrice = optionPrice;
        this.volatility = volatility;
    }

    public double getUnderlyingPrice() {
        return underlyingPrice;
    }

    public double getOptionPrice() {
        return optionPrice;
    }

    public double getVolatility() {
        return volatility;
    }
}
