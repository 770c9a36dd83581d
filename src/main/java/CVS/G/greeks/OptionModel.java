/*
 * Provides the common base for named option pricing models: subclasses supply computePrice and the
 * greeks, and this class adds normal-distribution helpers and an implied-volatility solver built
 * on computePrice. getImpliedVolatility checks its inputs and consults a per-model volatility
 * cache. On a miss it runs findImpliedVolatility, which slides a volatility window upward and
 * calls solveVolatility on each window. solveVolatility brackets the target price, alternates
 * bisection with linear interpolation, and hands close hits to refineVolatility. The cache is
 * created in the constructor and released together with the model.
 */
package CVS.G.greeks;

import CVS.LifecycleObject;
import CVS.util.DebugLogger;
import CVS.contract.OptionType;
import CVS.contract.PriceCodec;

public abstract class OptionModel extends LifecycleObject
{
    private String name;
    private PricingModel type;
    /**
     * Per-model cache of solved volatilities, named after the model; getImpliedVolatility reads
     * and fills it.
     */
    private VolatilityCache volatilityCache;

    protected OptionModel (String name, PricingModel type)
    {
        this.name = name;
        this.type = type;
        volatilityCache = new VolatilityCache (name);
    }


    @Override
    protected void release ()
    {
        // Repeated release calls return here, so the cache is released only once, and it is
        // released before the base object.
        if (isReleased2 ())
        {
            return;
        }

        volatilityCache.release ();
        super.release ();
    }


    public String getName ()
    {
        return name;
    }

    public PricingModel getType ()
    {
        return type;
    }


    public abstract double delta (OptionType type, double spot, double strike, double time, double rate, double volatility);


    public abstract double gamma (OptionType type, double spot, double strike, double time, double rate, double volatility);


    public abstract double vega (OptionType type, double spot, double strike, double time, double rate, double volatility);


    public abstract double theta (OptionType type, double spot, double strike, double time, double rate, double volatility);


    public abstract double rho (OptionType type, double spot, double strike, double time, double rate, double volatility);


    /**
     * Final, so every price request goes through the subclass's computePrice unchanged.
     */
    public final double price (OptionType type, double spot, double strike, double time, double rate, double volatility)
    {
        return computePrice (type, spot, strike, time, rate, volatility);
    }


    private static final double SQRT_TWO_PI = Math.sqrt (2 * Math.PI);

    /**
     * Standard normal density; for d = 0 it returns 1 / sqrt(2π), about 0.39894.
     */
    protected static final double normalDensity (double d)
    {
        return Math.exp (-d * d / 2) / SQRT_TWO_PI;
    }


    protected static final double normalCdf (double d)
    {
        // Polynomial approximation of the standard normal distribution
        double coefficients[] = { 0.31938153, -0.356563782, 1.781477937, -1.821255978, 1.330274429 };
        double scale = 0.2316419;
        double density = 0.3989423;
        double absValue;

        // Only the magnitude enters the polynomial, and the sign is applied at the end through the
        // symmetry N(-d) = 1 - N(d).
        absValue = Math.abs (d);

        double t = 1.0 / (1.0 + scale * absValue);
        double result = 1.0 - density * Math.exp (-absValue * absValue / 2) *
                        ((((coefficients[4] * t + coefficients[3]) * t + coefficients[2]) * t + coefficients[1]) * t + coefficients[0]) * t;

        // Worked at d = 0: t = 1, the coefficient sum is about 1.25331, and 0.3989423 times that
        // is about 0.5, so normalCdf(0) returns about 0.5.
        return d < 0.0 ? 1.0 - result : result;
    }


    /**
     * The weights and nodes are paired by index and shared by both quadrature loops in
     * bivariateNormalCdf.
     */
    private static final double[] GAUSS_WEIGHTS = new double[] { 0.018854042, 0.038088059, 0.0452707394, 0.038088059, 0.018854042 };
    private static final double[] GAUSS_NODES = new double[] { 0.04691008, 0.23076534, 0.5, 0.76923466, 0.95308992 };

    /**
     * Approximates the probability that two standard normal variables with the given correlation
     * both lie below x and y.
     */
    protected static final double bivariateNormalCdf (double x, double y, double correlation)
    {
        double halfSquares;
        double sum;
        double xy;


        // An infinite bound drops out: with one bound at +∞ only the other bound matters, and
        // either bound at -∞ gives zero.
        if (x == Double.POSITIVE_INFINITY)
        {
            return normalCdf (y);
        }

        if (y == Double.POSITIVE_INFINITY)
        {
            return normalCdf (x);
        }

        if (x == Double.NEGATIVE_INFINITY || y == Double.NEGATIVE_INFINITY)
        {
            return 0.0;
        }

        // Only the low-correlation branch uses this half sum of squares.
        halfSquares = (x * x + y * y) / 2;
        sum = 0.0;

        // Strongly correlated variables use a separate quadrature expansion
        if (Math.abs (correlation) >= 0.7)
        {
            double complement = 1 - correlation * correlation;
            double rho;
            double expHalf;
            double result;

            // A correlation beyond ±1 would make this negative, so rho is set to zero instead of
            // taking the square root of a negative number.
            if (complement < 0)
            {
                rho = 0.0;
            }

            else
            {
                rho = Math.sqrt (complement);
            }

            // Negative correlation is handled by flipping y here and subtracting from N(x) at the
            // end.
            if (correlation < 0)
            {
                y *= -1.0;
            }

            xy = x * y;
            expHalf = Math.exp (-xy / 2);

            // At exactly ±1 the correction is skipped and sum stays zero, so the result is
            // N(min(x, y)); for correlation 1, x = 0.5 and y = 1 that is N(0.5).
            if (Math.abs (correlation) < 1)
            {
                double diff = Math.abs (x - y);
                double halfDiffSquared = diff * diff / 2;
                double scaledDiff = diff / rho;
                double shift = 0.5 - xy / 8;
                double weight = 3 - 2 * shift * halfDiffSquared;

                sum = 0.13298076 * scaledDiff * weight * (1 - normalCdf (scaledDiff)) -
                      Math.exp (-halfDiffSquared / complement) * (weight + shift * complement) * 0.053051647;

                for (int i = 0; i < 5; i++)
                {
                    double point = rho * GAUSS_NODES[i];
                    double pointSquared = point * point;
                    double root = Math.sqrt (1 - pointSquared);
                    double ratio;

                    // Guards the division when exp(-xy/2) underflows to zero.
                    if (expHalf == 0.0)
                    {
                        ratio = 0.0;
                    }
                    else
                    {
                        ratio = Math.exp (-xy / (1 + root)) / root / expHalf;
                    }

                    sum -= GAUSS_WEIGHTS[i] * Math.exp (-halfDiffSquared / pointSquared) * (ratio - 1 - shift * pointSquared);
                }
            }

            result = sum * rho * expHalf + normalCdf (Math.min (x, y));

            // Recovers the negative-correlation case from the flipped y as N(x) minus the
            // probability computed for (x, -y).
            if (correlation < 0)
            {
                result = normalCdf (x) - result;
            }

            return result;
        }

        xy = x * y;

        // With zero correlation the sum stays zero and the result is N(x)·N(y), so x = y = 0 gives
        // 0.25.
        if (correlation != 0)
        {
            for (int i = 0; i < GAUSS_WEIGHTS.length; i++)
            {
                double eps = correlation * GAUSS_NODES[i];
                double s = 1.0 - (eps * eps);
                // Each node scales the correlation, and the weighted terms are summed and then
                // multiplied by the correlation below.
                sum += GAUSS_WEIGHTS[i] * Math.exp ((eps * xy - halfSquares) / s) / Math.sqrt (s);
            }
        }

        return normalCdf (x) * normalCdf (y) + correlation * sum;
    }

    protected abstract double computePrice (OptionType type, double spot, double strike, double time, double rate, double volatility);

    /**
     * Flushes the debug log, then archives the optional message and one line with the model label,
     * CALL or PUT, the strike, and the option, underlying and rate formatted with code '2'.
     */
    private void logVolatilities (OptionType type, double strike, double option, double base, double rate, double nrd, String msg)
    {

        DebugLogger.flushLog ();

        if (msg != null)
        {
            DebugLogger.archiveLog (msg);
        }


        DebugLogger.archiveLog ("Volatilities for [" + this.type.getLabel () + ", " + (type == OptionType.C ? "CALL" : "PUT") + ", stk=" + strike + ", opt=" +
                                PriceCodec.formatValue('2', option) + ", und=" + PriceCodec.formatValue('2', base) + ", roi=" + PriceCodec.formatValue('2', rate) +
                                ", nrd=" + nrd + "]");
    }

    /**
     * Step sizes from 0.1 down to 0.000001, used from coarse to fine by refineVolatility.
     */
    private static double[] SEARCH_STEPS = new double[] { 0.1, 0.01, 0.001, 0.0001, 0.00001, 0.000001 };

    // Raises the volatility step by step as long as the price stays within the tolerance
    private double refineVolatility (OptionType type, double strike, double option, double base, double rate, double nrd, double volatility,
                                     double time, double tolerance)
    {
        double nextVolatility;
        double price;


        // Probes first with the smallest step; if even that leaves the tolerance, the starting
        // volatility is returned unchanged.
        if (Double.compare (Math.abs (option - computePrice (type, base, strike, time, rate, volatility +
                                                             SEARCH_STEPS[SEARCH_STEPS.length - 1])), tolerance) < 0)
        {
            nextVolatility = volatility;

            // Each step size is added while the price stays within tolerance, at most 100 times,
            // and the last addition is then taken back, so at most 99 steps of each size are kept.
            // The result is the highest volatility, to the finest step, whose price still matches
            // the target.
            for (int i = 0; i < SEARCH_STEPS.length; i++)
            {
                double vstep = SEARCH_STEPS[i];
                int iter = 0;

                do
                {
                    nextVolatility += vstep;
                    price = computePrice (type, base, strike, time, rate, nextVolatility);
                }
                while (Double.compare (Math.abs (option - price), tolerance) < 0 && ++iter < 100);

                nextVolatility -= vstep;
            }
        }
        else
        {
            nextVolatility = volatility;
        }

        return nextVolatility;
    }

    /**
     * Returns +∞ when the target cannot be reached inside [minVol, maxVol], which tells
     * findImpliedVolatility to move the window up.
     */
    private double solveVolatility (OptionType type, double strike, double option, double base, double rate, double nrd,
                                    double minVol, double maxVol)
    {
        double hiPrice;
        double loPrice;
        double loVol;
        double hiVol;
        double nextVolatility;
        boolean bisect;
        double time;
        double tolerance;
        int iter;

        nextVolatility = minVol;

        try
        {

            tolerance = 0.000001;
            // nrd is a day count turned into years, so nrd = 73 gives a time of 0.2.
            time = nrd / 365;
            loVol = minVol;
            loPrice = computePrice (type, base, strike, time, rate, loVol);

            // The lower bound is priced above the target: follow a falling price curve
            if (Double.compare (loPrice, option) > 0 && Double.compare (Math.abs (option - loPrice), tolerance) > 0)
            {

                // Probes 0.001 higher to see whether the price falls as volatility rises from
                // minVol.
                hiVol = loVol + 0.001;
                hiPrice = computePrice (type, base, strike, time, rate, hiVol);

                // If the price is not falling, the result is the highest volatility whose price
                // still matches the price at minVol.
                if (Double.compare (hiPrice, loPrice) >= 0)
                {
                    nextVolatility = refineVolatility (type, strike, loPrice, base, rate, nrd, loVol, time, tolerance);

                    return nextVolatility;
                }

                double previousPrice;

                iter = 0;

                // Walks up in steps of 0.001 while the price keeps falling, at most 100 steps, so
                // hiVol ends at most 0.101 above minVol.
                do
                {
                    previousPrice = hiPrice;
                    hiVol += 0.001;
                    hiPrice = computePrice (type, base, strike, time, rate, hiVol);
                    iter++;
                }
                while (Double.compare (hiPrice, previousPrice) < 0 && iter < 100);

                // If the price where the fall stopped is still above the target, that volatility
                // is the answer.
                if (Double.compare (hiPrice, option) > 0)
                {
                    return hiVol;
                }

                // The point where the fall stopped becomes the lower bracket for the search below.
                loVol = hiVol;
                loPrice = hiPrice;
            }


            hiVol = maxVol;
            hiPrice = computePrice (type, base, strike, time, rate, hiVol);

            // When the target is above the price at maxVol by more than the tolerance, +∞ asks for
            // a higher window; when it is within tolerance, the result is refined upward from
            // maxVol.
            if (Double.compare (option, hiPrice) > 0)
            {
                if (Double.compare (Math.abs (option - hiPrice), tolerance) > 0)
                {
                    return Double.POSITIVE_INFINITY;
                }


                nextVolatility = refineVolatility (type, strike, option, base, rate, nrd, maxVol, time, tolerance);

                return nextVolatility;
            }


            // A price at maxVol exactly equal to |strike - base|, with the target matching it, is
            // also reported as unreachable.
            if (Double.compare (Math.abs (strike - base), hiPrice) == 0 && Double.compare (Math.abs (option - hiPrice), tolerance) < 0)
            {

                return Double.POSITIVE_INFINITY;
            }


            bisect = true;

            // A zero or NaN price spread gives no slope to interpolate on.
            if (Double.isNaN (hiPrice - loPrice) || Double.compare ((hiPrice - loPrice), 0) == 0)
            {
                return Double.POSITIVE_INFINITY;
            }

            // Worked example: loVol 0.01 priced 2, hiVol 1.0 priced 12 and target 5 give 0.01 +
            // 0.99 × 3 / 10 = 0.307, which is then clamped to the window.
            nextVolatility = loVol + (hiVol - loVol) * (option - loPrice) / (hiPrice - loPrice);
            nextVolatility = Math.max (minVol, nextVolatility);
            nextVolatility = Math.min (maxVol, nextVolatility);

            // Alternates bisection and linear interpolation steps
            for (int i = 0; i < 100; i++)
            {
                double probePrice;

                probePrice = computePrice (type, base, strike, time, rate, nextVolatility);

                if (Double.compare (Math.abs (option - probePrice), tolerance) < 0)
                {


                    nextVolatility = refineVolatility (type, strike, option, base, rate, nrd, nextVolatility, time, tolerance);

                    return nextVolatility;
                }

                // A probe below the target raises the lower bracket; any other probe lowers the
                // upper one.
                if (Double.compare (probePrice, option) < 0)
                {
                    loVol = nextVolatility;


                    // Equal prices at the old and the new lower bound mean a flat stretch, so the
                    // lower bound is pushed to the far end of it.
                    if (Double.compare (loPrice, probePrice) == 0)
                    {
                        loVol = refineVolatility (type, strike, probePrice, base, rate, nrd, loVol, time, tolerance);
                    }

                    loPrice = probePrice;
                }
                else
                {
                    hiVol = nextVolatility;
                    hiPrice = probePrice;
                }

                // Brackets whose prices have inverted are logged together with a fresh price at
                // each bound, and the current guess is returned.
                if (Double.compare (hiPrice, loPrice) < 0)
                {
                    double loTest;
                    double hiTest;

                    loTest = computePrice (type, base, strike, time, rate, loVol);
                    hiTest = computePrice (type, base, strike, time, rate, hiVol);

                    logVolatilities (type, strike, option, base, rate, nrd,
                                     "Anomaly detected: High (" + hiVol + ", " + hiPrice + ", " + hiTest +
                                     ") < Low (" + loVol + ", " + loPrice + ", " + loTest + ")");

                    return nextVolatility;
                }

                if (Double.isNaN (hiPrice - loPrice) || Double.compare ((hiPrice - loPrice), 0) == 0)
                {
                    return nextVolatility;
                }


                if (bisect)
                {
                    nextVolatility = (hiVol + loVol) / 2;
                    bisect = false;
                }


                else
                {
                    nextVolatility = loVol + (hiVol - loVol) * (option - loPrice) / (hiPrice - loPrice);
                    bisect = true;
                }

                // Each new guess is clamped back into [minVol, maxVol].
                nextVolatility = Math.max (minVol, nextVolatility);
                nextVolatility = Math.min (maxVol, nextVolatility);
            }
        }

        catch (Throwable err)
        {
        }

        // Reached after 100 probes without a hit, or when a throwable is caught; the last guess is
        // returned, which is minVol if nothing was computed.
        return nextVolatility;
    }

    /**
     * Clamps the price to at least intrinsic value and searches volatility windows, starting from
     * [0.01, 1.0] and moving upward.
     */
    private double findImpliedVolatility (OptionType type, double strike, double option, double base, double rate, double nrd)
    {
        double loVol;
        double hiVol;
        double nextVolatility;

        // A zero price has no implied volatility.
        if (Double.compare (option, 0) == 0)
        {

            return Double.NaN;
        }


        // A price below intrinsic value is raised to it: a call with strike 90, underlying 100 and
        // price 8 is solved as price 10.
        if (type == OptionType.C)
        {
            if (Double.compare (strike + option, base) < 0)
            {
                option = base - strike;
            }
        }
        else
        {
            if (Double.compare (strike - option, base) > 0)
            {
                option = strike - base;
            }
        }

        loVol = 0.01;
        hiVol = 1.0;

        // The windows are [0.01, 1.0], [1.01, 2.0] and so on up to [99.01, 100.0], so there are at
        // most 100 solves.
        while (Double.compare (hiVol, 100) <= 0)
        {
            nextVolatility = solveVolatility (type, strike, option, base, rate, nrd, loVol, hiVol);

            if (Double.isInfinite (nextVolatility))
            {

                if (Double.compare (nextVolatility, Double.NEGATIVE_INFINITY) == 0)
                {

                    nextVolatility = loVol;

                    return nextVolatility;
                }

                // +∞ means the target lies above this window, so both edges move up by 1.0.
                loVol += 1.0;
                hiVol += 1.0;
            }
            else if (Double.isNaN (nextVolatility))
            {
                break;
            }
            else
            {
                return nextVolatility;
            }
        }

        // Reached when no window produced a finite answer or a solve returned NaN.
        return Double.NaN;
    }


    /**
     * Never throws: any throwable is caught, and the value reached so far is returned.
     */
    public final double getImpliedVolatility (OptionType type, double strike, double option, double base, double rate, double nrd)
    {
        double vol;

        vol = Double.NaN;

        try
        {

            if (nrd == Integer.MAX_VALUE)
            {
                return Double.NaN;
            }


            if (Double.isNaN (strike) || Double.isNaN (base) || Double.isNaN (option) || Double.isNaN (rate))
            {
                return Double.NaN;
            }


            // All-zero input with zero days has no answer.
            if (nrd == 0 && Double.compare (strike, 0) == 0 && Double.compare (option, 0) == 0 && Double.compare (base, 0) == 0)
            {
                return Double.NaN;
            }


            // The cache is keyed by all six inputs, and a NaN result counts as a miss.
            vol = volatilityCache.getVolatility (type, strike, option, base, rate, nrd);

            if (Double.isNaN (vol))
            {
                vol = findImpliedVolatility (type, strike, option, base, rate, nrd);
                // putVolatility ignores NaN, so an input with no solution is solved again on every
                // call.
                volatilityCache.putVolatility (type, strike, option, base, rate, nrd, vol);
            }
        }

        catch (Throwable t)
        {
        }

        return vol;
    }
}
