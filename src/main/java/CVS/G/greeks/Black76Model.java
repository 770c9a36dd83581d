package CVS.G.greeks;

import CVS.contract.OptionType;

/**
 * Black'76: European options on futures, the Black-Scholes form with zero cost of carry. The rate
 * only discounts, so rho is -time times the price (per percentage point).
 */
class Black76Model extends BlackScholesModel
{
    public Black76Model (String name, PricingModel type)
    {
        super (name, type);
    }

    @Override
    protected double carry (double rate)
    {
        return 0.0;
    }

    @Override
    public double rho (OptionType type, double spot, double strike, double time, double rate, double volatility)
    {
        return -time * computePrice (type, spot, strike, time, rate, volatility) / 100.0;
    }
}
