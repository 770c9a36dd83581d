package CVS.G.greeks;

import CVS.contract.OptionType;

/**
 * European options in the generalized Black-Scholes form with cost of carry b. Here b equals the
 * rate (no dividends); Black76Model prices options on futures with b = 0. Vega is per unit of
 * volatility (OptionGreeks gives it per percentage point), rho per percentage point, theta per year.
 */
class BlackScholesModel extends OptionModel
{
    public BlackScholesModel (String name, PricingModel type)
    {
        super (name, type);
    }

    /** Cost of carry for the given rate. */
    protected double carry (double rate)
    {
        return rate;
    }

    private double d1 (double spot, double strike, double time, double carry, double volatility)
    {
        return (Math.log (spot / strike) + (carry + volatility * volatility / 2.0) * time) / (volatility * Math.sqrt (time));
    }

    @Override
    protected double computePrice (OptionType type, double spot, double strike, double time, double rate, double volatility)
    {
        double b = carry (rate);
        double d1 = d1 (spot, strike, time, b, volatility);
        double d2 = d1 - volatility * Math.sqrt (time);
        double carryDiscount = Math.exp ((b - rate) * time);
        double discount = Math.exp (-rate * time);

        if (type == OptionType.CALL)
        {
            return spot * carryDiscount * normalCdf (d1) - strike * discount * normalCdf (d2);
        }
        return strike * discount * normalCdf (-d2) - spot * carryDiscount * normalCdf (-d1);
    }

    @Override
    public double delta (OptionType type, double spot, double strike, double time, double rate, double volatility)
    {
        double b = carry (rate);
        double carryDiscount = Math.exp ((b - rate) * time);
        double d1 = d1 (spot, strike, time, b, volatility);

        return type == OptionType.CALL ? carryDiscount * normalCdf (d1) : carryDiscount * (normalCdf (d1) - 1.0);
    }

    @Override
    public double gamma (OptionType type, double spot, double strike, double time, double rate, double volatility)
    {
        double b = carry (rate);
        double d1 = d1 (spot, strike, time, b, volatility);

        return Math.exp ((b - rate) * time) * normalDensity (d1) / (spot * volatility * Math.sqrt (time));
    }

    @Override
    public double vega (OptionType type, double spot, double strike, double time, double rate, double volatility)
    {
        double b = carry (rate);
        double d1 = d1 (spot, strike, time, b, volatility);

        return spot * Math.exp ((b - rate) * time) * normalDensity (d1) * Math.sqrt (time);
    }

    @Override
    public double theta (OptionType type, double spot, double strike, double time, double rate, double volatility)
    {
        double b = carry (rate);
        double d1 = d1 (spot, strike, time, b, volatility);
        double d2 = d1 - volatility * Math.sqrt (time);
        double carryDiscount = Math.exp ((b - rate) * time);
        double discount = Math.exp (-rate * time);
        double decay = -spot * carryDiscount * normalDensity (d1) * volatility / (2.0 * Math.sqrt (time));

        if (type == OptionType.CALL)
        {
            return decay - (b - rate) * spot * carryDiscount * normalCdf (d1) - rate * strike * discount * normalCdf (d2);
        }
        return decay + (b - rate) * spot * carryDiscount * normalCdf (-d1) + rate * strike * discount * normalCdf (-d2);
    }

    @Override
    public double rho (OptionType type, double spot, double strike, double time, double rate, double volatility)
    {
        double b = carry (rate);
        double d2 = d1 (spot, strike, time, b, volatility) - volatility * Math.sqrt (time);
        double discount = Math.exp (-rate * time);

        if (type == OptionType.CALL)
        {
            return time * strike * discount * normalCdf (d2) / 100.0;
        }
        return -time * strike * discount * normalCdf (-d2) / 100.0;
    }
}
