package CVS.G.greeks;

import CVS.contract.OptionType;

/**
 * American options on futures (zero cost of carry) by the Bjerksund-Stensland 2002 approximation.
 * Puts go through the put-call transformation P(S, K, r, b) = C(K, S, r - b, -b). The greeks are
 * central differences of the price; vega and rho per percentage point, theta per year.
 */
class BjerksundStenslandModel extends OptionModel
{
    private static final double SPOT_BUMP = 0.001;
    private static final double VOL_BUMP = 0.01;
    private static final double RATE_BUMP = 0.0001;
    private static final double TIME_BUMP = 1.0 / 365.0;

    public BjerksundStenslandModel (String name, PricingModel type)
    {
        super (name, type);
    }

    @Override
    protected double computePrice (OptionType type, double spot, double strike, double time, double rate, double volatility)
    {
        double carry = 0.0;

        if (type == OptionType.CALL)
        {
            return americanCall (spot, strike, time, rate, carry, volatility);
        }
        return americanCall (strike, spot, time, rate - carry, -carry, volatility);
    }

    private static double americanCall (double s, double k, double t, double r, double b, double v)
    {
        // With b >= r early exercise never pays, so the European value is the answer.
        if (b >= r)
        {
            return europeanCall (s, k, t, r, b, v);
        }

        double v2 = v * v;
        double t1 = 0.5 * (Math.sqrt (5.0) - 1.0) * t;
        double beta = (0.5 - b / v2) + Math.sqrt (Math.pow (b / v2 - 0.5, 2) + 2.0 * r / v2);
        double bInfinity = beta / (beta - 1.0) * k;
        double b0 = Math.max (k, r / (r - b) * k);

        double ht1 = -(b * t1 + 2.0 * v * Math.sqrt (t1)) * k * k / ((bInfinity - b0) * b0);
        double ht2 = -(b * t + 2.0 * v * Math.sqrt (t)) * k * k / ((bInfinity - b0) * b0);
        double i1 = b0 + (bInfinity - b0) * (1.0 - Math.exp (ht1));
        double i2 = b0 + (bInfinity - b0) * (1.0 - Math.exp (ht2));
        double alpha1 = (i1 - k) * Math.pow (i1, -beta);
        double alpha2 = (i2 - k) * Math.pow (i2, -beta);

        // At or above the flat boundary the call is exercised at once.
        if (s >= i2)
        {
            return s - k;
        }

        return alpha2 * Math.pow (s, beta)
            - alpha2 * phi (s, t1, beta, i2, i2, r, b, v)
            + phi (s, t1, 1, i2, i2, r, b, v)
            - phi (s, t1, 1, i1, i2, r, b, v)
            - k * phi (s, t1, 0, i2, i2, r, b, v)
            + k * phi (s, t1, 0, i1, i2, r, b, v)
            + alpha1 * phi (s, t1, beta, i1, i2, r, b, v)
            - alpha1 * psi (s, t, beta, i1, i2, i1, t1, r, b, v)
            + psi (s, t, 1, i1, i2, i1, t1, r, b, v)
            - psi (s, t, 1, k, i2, i1, t1, r, b, v)
            - k * psi (s, t, 0, i1, i2, i1, t1, r, b, v)
            + k * psi (s, t, 0, k, i2, i1, t1, r, b, v);
    }

    private static double europeanCall (double s, double k, double t, double r, double b, double v)
    {
        double d1 = (Math.log (s / k) + (b + v * v / 2.0) * t) / (v * Math.sqrt (t));
        double d2 = d1 - v * Math.sqrt (t);

        return s * Math.exp ((b - r) * t) * normalCdf (d1) - k * Math.exp (-r * t) * normalCdf (d2);
    }

    private static double phi (double s, double t, double gamma, double h, double i, double r, double b, double v)
    {
        double v2 = v * v;
        double lambda = (-r + gamma * b + 0.5 * gamma * (gamma - 1.0) * v2) * t;
        double d = -(Math.log (s / h) + (b + (gamma - 0.5) * v2) * t) / (v * Math.sqrt (t));
        double kappa = 2.0 * b / v2 + 2.0 * gamma - 1.0;

        return Math.exp (lambda) * Math.pow (s, gamma)
            * (normalCdf (d) - Math.pow (i / s, kappa) * normalCdf (d - 2.0 * Math.log (i / s) / (v * Math.sqrt (t))));
    }

    private static double psi (double s, double t2, double gamma, double h, double i2, double i1, double t1, double r, double b, double v)
    {
        double v2 = v * v;
        double drift = b + (gamma - 0.5) * v2;
        double sqrtT1 = v * Math.sqrt (t1);
        double sqrtT2 = v * Math.sqrt (t2);

        double e1 = (Math.log (s / i1) + drift * t1) / sqrtT1;
        double e2 = (Math.log (i2 * i2 / (s * i1)) + drift * t1) / sqrtT1;
        double e3 = (Math.log (s / i1) - drift * t1) / sqrtT1;
        double e4 = (Math.log (i2 * i2 / (s * i1)) - drift * t1) / sqrtT1;

        double f1 = (Math.log (s / h) + drift * t2) / sqrtT2;
        double f2 = (Math.log (i2 * i2 / (s * h)) + drift * t2) / sqrtT2;
        double f3 = (Math.log (i1 * i1 / (s * h)) + drift * t2) / sqrtT2;
        double f4 = (Math.log (s * i1 * i1 / (h * i2 * i2)) + drift * t2) / sqrtT2;

        double rho = Math.sqrt (t1 / t2);
        double lambda = -r + gamma * b + 0.5 * gamma * (gamma - 1.0) * v2;
        double kappa = 2.0 * b / v2 + (2.0 * gamma - 1.0);

        return Math.exp (lambda * t2) * Math.pow (s, gamma)
            * (bivariateNormalCdf (-e1, -f1, rho)
               - Math.pow (i2 / s, kappa) * bivariateNormalCdf (-e2, -f2, rho)
               - Math.pow (i1 / s, kappa) * bivariateNormalCdf (-e3, -f3, -rho)
               + Math.pow (i1 / i2, kappa) * bivariateNormalCdf (-e4, -f4, -rho));
    }

    @Override
    public double delta (OptionType type, double spot, double strike, double time, double rate, double volatility)
    {
        double h = spot * SPOT_BUMP;
        return (computePrice (type, spot + h, strike, time, rate, volatility)
                - computePrice (type, spot - h, strike, time, rate, volatility)) / (2.0 * h);
    }

    @Override
    public double gamma (OptionType type, double spot, double strike, double time, double rate, double volatility)
    {
        double h = spot * SPOT_BUMP;
        return (computePrice (type, spot + h, strike, time, rate, volatility)
                - 2.0 * computePrice (type, spot, strike, time, rate, volatility)
                + computePrice (type, spot - h, strike, time, rate, volatility)) / (h * h);
    }

    @Override
    public double vega (OptionType type, double spot, double strike, double time, double rate, double volatility)
    {
        return (computePrice (type, spot, strike, time, rate, volatility + VOL_BUMP)
                - computePrice (type, spot, strike, time, rate, volatility - VOL_BUMP)) / (2.0 * VOL_BUMP) / 100.0;
    }

    @Override
    public double theta (OptionType type, double spot, double strike, double time, double rate, double volatility)
    {
        // Value lost per year as expiry nears: one day less, scaled up to a year.
        double shorter = Math.max (time - TIME_BUMP, time / 2.0);
        return (computePrice (type, spot, strike, shorter, rate, volatility)
                - computePrice (type, spot, strike, time, rate, volatility)) / (time - shorter);
    }

    @Override
    public double rho (OptionType type, double spot, double strike, double time, double rate, double volatility)
    {
        return (computePrice (type, spot, strike, time, rate + RATE_BUMP, volatility)
                - computePrice (type, spot, strike, time, rate - RATE_BUMP, volatility)) / (2.0 * RATE_BUMP) / 100.0;
    }
}
