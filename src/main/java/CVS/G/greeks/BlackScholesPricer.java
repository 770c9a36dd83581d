package CVS.G.greeks;

import CVS.contract.OptionType;

/**
 * Option model that values American options with a quadratic approximation
 * on top of a Black-Scholes model, caching greeks and prices locally.
 * 
 * @see CVS.util.greeks.OptionModel
 */
class BlackScholesPricer extends OptionModel {

    //==================================================================
    // Fields
    //==================================================================

    /** OptionType */
    protected OptionType optionType = null;

    /** Black-Scholes pricing model */
    private OptionModel bsModel;

    /** Greek and price cache */
    private WhaleyPriceCache priceCache;

    /** Convergence tolerance of the critical price iteration */
    private static double TOLERANCE = 0.000001;

    /** Max. number of iterations of the critical price iteration */
    private static int MAX_ITERATIONS = 50;

    //==================================================================
    // Constructors
    //==================================================================

    /**
     * Constructor
     */
    public BlackScholesPricer(String hash, PricingModel model) {
        super(hash, model);
        // The Black-Scholes model is fetched from the registry under "BS" + hash; release()
        // returns it there, so each instance must be released exactly once.
        bsModel = ModelRegistry.getInstance().getModel(
                PricingModel.BLACK_SCHOLES, "BS" + hash);
        priceCache = new WhaleyPriceCache(hash);
    }

    //==================================================================
    // LifecycleObject interface
    //==================================================================

    /** 
     * Release the object.
     */
    @Override
    public void release() {

        // Returns early when isReleased2() reports true, so a repeated call does not hand the
        // model or cache back a second time.
        if (isReleased2())
            return;

        ModelRegistry.getInstance().releaseModel(bsModel);
        // Set to null so americanValue() returns NaN instead of pricing with a model already
        // returned to the registry.
        bsModel = null;

        priceCache.release();

        super.release();
    }

    //==================================================================
    // OptionModel interface
    //==================================================================

    /**
     * Computes BlackScholes delta.
     * 
     * @param optionType OptionType - put or call
     * @param price Double - underlying value
     * @param strike Double
     * @param term Double
     * @param rate Double
     * @param volatility Double
     * @return Double; NaN on failure
     */
    @Override
    public double delta(OptionType optionType, double price, double strike,
            double term, double rate, double volatility) {

        // The cache signals a miss with NaN; a computed NaN is stored but still reads as a miss,
        // so it is recomputed on every call.
        double delta = priceCache.getIndexedPrice(Greek.DELTA, optionType,
                price, strike, term, rate, volatility);

        if (Double.isNaN(delta)) {

            try {
                // d1 = (ln(S/K) + (r + σ²/2)T) / (σ√T); with S=K=100, r=0.05, σ=0.2, T=1 this is
                // 0.07/0.2 = 0.35. A zero term or volatility gives Infinity or NaN, since double
                // arithmetic raises no exception.
                double d1 = (Math.log(price / strike) + (rate + volatility
                        * volatility / 2) * term)
                        / (volatility * Math.sqrt(term));

                // Scaled by e^(-rT); with the example above, 0.951 × N(0.35) ≈ 0.951 × 0.637 ≈
                // 0.606.
                delta = Math.exp(-rate * term) * normalCdf(d1);

                if (optionType == OptionType.PUT) {
                    // The put value is derived from the call value by subtracting 1.
                    delta -= 1.0d;
                }

            } catch (Throwable e) {
                return Double.NaN;
            }

            priceCache.putIndexedPrice(Greek.DELTA, optionType, price, strike,
                    term, rate, volatility, delta);
        }

        return delta;
    }

    /**
     * Computes BlackScholes gamma.
     * 
     * @param optionType OptionType - put or call
     * @param price Double - underlying value
     * @param strike Double
     * @param term Double
     * @param rate Double
     * @param volatility Double
     * @return Double; NaN on failure
     */
    @Override
    public double gamma(OptionType optionType, double price, double strike,
            double term, double rate, double volatility) {

        double gamma = priceCache.getIndexedPrice(Greek.GAMMA, optionType,
                price, strike, term, rate, volatility);

        if (Double.isNaN(gamma)) {

            try {
                double volSqrtT = volatility * Math.sqrt(term);

                double d1 = (Math.log(price / strike) + (rate + volatility
                        * volatility / 2) * term)
                        / volSqrtT;

                // The same formula serves calls and puts, though the cache key still includes the
                // option type.
                gamma = Math.exp(-rate * term) * normalDensity(d1)
                        / (price * volSqrtT);

            } catch (Throwable e) {
                return Double.NaN;
            }

            priceCache.putIndexedPrice(Greek.GAMMA, optionType, price, strike,
                    term, rate, volatility, gamma);
        }

        return gamma;
    }

    /**
     * Computes BlackScholes rho.
     * 
     * @param optionType OptionType - put or call
     * @param price Double - underlying value
     * @param strike Double
     * @param term Double
     * @param rate Double
     * @param volatility Double
     * @return Double; NaN on failure
     */
    @Override
    public double rho(OptionType optionType, double price, double strike,
            double term, double rate, double volatility) {

        double rho = priceCache.getIndexedPrice(Greek.RHO, optionType, price,
                strike, term, rate, volatility);

        if (Double.isNaN(rho)) {

            try {
                double volSqrtT = volatility * Math.sqrt(term);

                double d2 = (Math.log(price / strike) + (rate + volatility
                        * volatility / 2) * term)
                        / volSqrtT - volSqrtT;

                if (optionType == OptionType.CALL) {
                    // Dividing by 100 gives the change per one percentage point of rate rather
                    // than per unit.
                    rho = term * strike * Math.exp(-rate * term) * normalCdf(d2)
                            / 100;

                } else {
                    // The put uses N(-d2) and a negative sign, so its rho is never positive.
                    rho = -1.0 * term * strike * Math.exp(-rate * term)
                            * normalCdf(-1.0 * d2) / 100;
                }

            } catch (Throwable e) {
                return Double.NaN;
            }

            priceCache.putIndexedPrice(Greek.RHO, optionType, price, strike,
                    term, rate, volatility, rho);
        }

        return rho;
    }

    /**
     * Computes BlackScholes theta.
     * 
     * @param optionType OptionType - put or call
     * @param price Double - underlying value
     * @param strike Double
     * @param term Double
     * @param rate Double
     * @param volatility Double
     * @return Double; NaN on failure
     */
    @Override
    public double theta(OptionType optionType, double price, double strike,
            double term, double rate, double volatility) {

        double theta = priceCache.getIndexedPrice(Greek.THETA, optionType,
                price, strike, term, rate, volatility);

        if (Double.isNaN(theta)) {

            try {
                double volSqrtT = volatility * Math.sqrt(term);

                double d1 = (Math.log(price / strike) + (rate + volatility
                        * volatility / 2) * term)
                        / volSqrtT;

                double d2 = d1 - volSqrtT;

                double sign;

                // sign folds the call and put formulas together: +1 uses N(d1) and N(d2), -1 uses
                // N(-d1) and N(-d2) and negates both rate terms.
                if (optionType == OptionType.CALL) {
                    sign = +1.0d;
                } else {
                    sign = -1.0d;
                }

                double eTerm = Math.exp(-rate * term);

                theta = -(price * eTerm * normalDensity(d1) * volatility)
                        / (2 * Math.sqrt(term)) + sign * (rate * price * eTerm
                        * normalCdf(sign * d1)) - sign * (rate * strike * eTerm
                        * normalCdf(sign * d2));

            } catch (Throwable e) {
                return Double.NaN;
            }

            priceCache.putIndexedPrice(Greek.THETA, optionType, price, strike,
                    term, rate, volatility, theta);
        }

        return theta;
    }

    /**
     * Computes BlackScholes vega (nu).
     * 
     * @param optionType OptionType - put or call
     * @param price Double - underlying value
     * @param strike Double
     * @param term Double
     * @param rate Double
     * @param volatility Double
     * @return Double; NaN on failure
     */
    @Override
    public double vega(OptionType optionType, double price, double strike,
            double term, double rate, double volatility) {

        double vega = priceCache.getIndexedPrice(Greek.VEGA, optionType, price,
                strike, term, rate, volatility);

        if (Double.isNaN(vega)) {

            try {
                double volSqrtT = volatility * Math.sqrt(term);

                double d1 = (Math.log(price / strike) + (rate + volatility
                        * volatility / 2) * term)
                        / volSqrtT;

                vega = price * Math.exp(-rate * term) * normalDensity(d1)
                        * Math.sqrt(term);

            } catch (Exception e) {
                return Double.NaN;
            }

            priceCache.putIndexedPrice(Greek.VEGA, optionType, price, strike,
                    term, rate, volatility, vega);
        }

        return vega;
    }

    //==================================================================
    // Protected methods
    //==================================================================

    /**
     * Returns the American option price, from the cache if present.
     *
     * @param optionType Option type
     * @param price Underlying price.
     * @param strike Strike price.
     * @param term Annualized time-to-expiry
     * @param rate Annualized risk-free rate of return
     * @param volatility Annualized Volatility
     * @return double; NaN on failure
     */
    @Override
    protected double computePrice(OptionType optionType, double price,
            double strike, double term, double rate, double volatility) {

        // All American prices go through the cache; only a miss triggers the quadratic
        // approximation.
        return cachedPrice(optionType, price, strike, term, rate, volatility);
    }

    //==================================================================
    // Private methods
    //==================================================================

    /**
     * Initial estimate of the critical price, the underlying price at which
     * the option should be exercised (as opposed to be kept alive).
     */
    private double findImpliedVolatility(final OptionType optionType,
            final double price, final double strike, final double term,
            final double rate, final double volatility) {

        // n = 2r/σ²; r=0.05 and σ=0.2 give n = 2.5.
        double n = 2.0d * rate / (volatility * volatility);
        double logOfStdDevSqrtTime = 2.0d * volatility * Math.sqrt(term);

        if (optionType == OptionType.CALL) {
            double q2 = (1.0d + Math.sqrt(1.0d + (4.0d * n))) * 0.5d;

            // q2 equals 1 only when n is 0. Returning the strike then avoids h1 = 0 and a division
            // by zero at q2Inf.
            if (Double.compare(q2, 1.0d) == 0) {
                return strike;
            } else {
                double h1 = 1.0d - (1.0d / q2);
                // With n=2.5, q2 ≈ 2.158 and h1 ≈ 0.537, so q2Inf ≈ 100 / 0.537 ≈ 186 for a strike
                // of 100.
                double q2Inf = strike / h1;

                // The estimate starts at the strike and moves toward q2Inf as the exponent grows.
                return (strike + ((q2Inf - strike) * (1.0d - Math
                        .exp(-logOfStdDevSqrtTime
                                * (strike / (q2Inf - strike))))));
            }

        } else {
            double q1 = (1.0d - Math.sqrt(1.0d + (4.0d * n))) * 0.5d;

            // q1 is 0 only when n is 0. Returning the strike then avoids dividing by q1.
            if (Double.compare(q1, 0.0d) == 0) {
                return strike;
            } else {
                double h1 = 1.0d - (1.0d / q1);
                // q1 is negative, so h1 exceeds 1 and q1Inf lies below the strike.
                double q1Inf = strike / h1;

                return (q1Inf + ((strike - q1Inf) * Math.exp(-logOfStdDevSqrtTime
                        * (strike / (strike - q1Inf)))));
            }
        }
    }

    /*
     * Quadratic approximation of the American option value: a Newton
     * iteration for the critical price, then the early exercise premium on
     * top of the Black-Scholes price.
     * Returns Double.NaN once the Black-Scholes model has been released.
     */
    private double americanValue(final OptionType optionType,
            final double price, final double strike, final double term,
            final double rate, final double volatility) {

        // The field is read once, so the null check and every later call use the same reference.
        OptionModel bsModel = this.bsModel;
        if (bsModel == null) {
            return Double.NaN;
        }

        double varianceTime = volatility * volatility;
        double stdDev = Math.sqrt(term);

        double eTerm = Math.exp(-rate * term);
        double n = 2.0d * rate / varianceTime;

        double q1Put, q2Call;

        // This guards the division by 1 - e^(-rT) below, which is zero when rate times term is
        // zero.
        if (Double.compare(1.0d - eTerm, 0.0d) == 0) { // when rate * term == 0
            q2Call = (1.0d + Math.sqrt(Math.pow(-1.0d, 2.0d))) * 0.5d;

        } else {
            // With r=0.05, T=1, σ=0.2: 4n/(1-e^(-rT)) = 10/0.0488 ≈ 205, giving q2Call ≈ (1 +
            // 14.35)/2 ≈ 7.68.
            q2Call = (1.0d + Math.sqrt(Math.pow(-1.0d, 2.0d) + (4.0d * n / (1.0d - eTerm))))
                    * 0.5d;
        }

        double a, b, si;

        // critical price is price when early exercise premium
        // equals intrinsic value
        double neuton = 1.0d, lowBoundPrice, summation = 1.0d;
        int iter = 0;

        double si0 = findImpliedVolatility(optionType, price, strike, term,
                rate, volatility);

        double volSqrtT = volatility * stdDev;

        if (optionType == OptionType.CALL) {
            lowBoundPrice = a = b = 0.0d;

            double beta = 1.0d / q2Call;

            // The loop stops on a small residual, on a vanishing derivative (which would divide by
            // zero at the Newton step), after 50 iterations, or once the estimate is not positive.
            while ((Math.abs(neuton) > TOLERANCE)
                    && (Math.abs(summation) > TOLERANCE)
                    && (iter < MAX_ITERATIONS)
                    && (Double.compare(si0, 0.0d) > 0)) {

                lowBoundPrice = bsModel.computePrice(optionType, si0, strike,
                        term, rate, volatility);

                double d1 = computeD1(si0, strike, term, rate, volatility);
                double normalCdf = eTerm * normalCdf(d1);

                // The residual is zero where exercise value minus strike matches the Black-Scholes
                // price plus the early-exercise term.
                neuton = (1.0d - beta) * si0 - strike - lowBoundPrice + beta
                        * si0 * normalCdf;

                summation = (1.0d - beta) * (1.0d - normalCdf) + beta * eTerm
                        * normalDensity(d1) * (1.0d / volSqrtT);

                // Newton step: the estimate moves by residual over derivative.
                si0 = si0 - neuton / summation;
                iter++;
            }

            // not converged: fall back to the initial estimate
            if (Math.abs(neuton) > TOLERANCE) {
                si = findImpliedVolatility(optionType, price, strike, term,
                        rate, volatility);
            } else {
                si = si0;
            }

            lowBoundPrice = bsModel.computePrice(optionType, price, strike,
                    term, rate, volatility);

            // At or above the critical price the call is worth its intrinsic value.
            if (Double.compare(price, si) >= 0) {
                b = price - strike;

            } else {
                a = (si / q2Call)
                        * (1.0d - (eTerm * normalCdf(computeD1(si, strike,
                                term, rate, volatility))));

                b = lowBoundPrice + a * Math.pow((price / si), q2Call);
            }

            // The result is never allowed below the Black-Scholes value.
            return Math.max(b, lowBoundPrice);

        } else {
            if (Double.compare(1.0d - eTerm, 0.0d) == 0) {
                q1Put = 0.5d * (1.0d - Math.sqrt(Math.pow(-1.0d, 2.0d)));

            } else {
                q1Put = 0.5d
                        * (1.0d - Math.sqrt(Math.pow(-1.0d, 2.0d)
                                + (4.0d * n / (1.0d - eTerm))));
            }

            lowBoundPrice = a = b = 0.0d;

            double beta = 1.0d / q1Put;

            while ((Math.abs(neuton) > TOLERANCE)
                    && (Math.abs(summation) > TOLERANCE)
                    && (iter < MAX_ITERATIONS)
                    && (Double.compare(si0, 0.0d) > 0)) {

                lowBoundPrice = bsModel.computePrice(optionType, si0, strike,
                        term, rate, volatility);

                double d1 = computeD1(si0, strike, term, rate, volatility);
                // This holds 1 - e^(-rT)N(-d1), the put-side counterpart of the call's discounted
                // N(d1).
                double normalCdf = 1.0d - (eTerm * normalCdf(-d1));

                neuton = strike - si0 - lowBoundPrice + (si0 * normalCdf / q1Put);

                summation = (beta - 1.0d) * normalCdf
                        + (beta * eTerm * (1.0d / volSqrtT))
                        * normalDensity(-d1);

                si0 = si0 - neuton / summation;
                iter++;
            }

            // not converged: fall back to the initial estimate
            if (Double.compare(Math.abs(neuton), TOLERANCE) > 0) {
                si = findImpliedVolatility(optionType, price, strike, term,
                        rate, volatility);

            } else {
                si = si0;
            }

            lowBoundPrice = bsModel.computePrice(optionType, price, strike,
                    term, rate, volatility);

            // Above the critical price the put is kept alive. At or below it, the put is exercised
            // for strike minus price.
            if (Double.compare(price, si) > 0) {
                // q1Put is negative, so -(si/q1Put) is positive and the premium shrinks as the
                // price rises above si.
                a = -(si / q1Put)
                        * (1.0d - eTerm
                                * normalCdf(-computeD1(si, strike, term, rate,
                                        volatility))) * Math.pow((price / si),
                        q1Put);

                b = lowBoundPrice + a;
            } else {
                b = strike - price;
            }

            return Math.max(b, lowBoundPrice);
        }
    }

    /*
     * check the cache first
     * then if not found compute the price and push the result onto the cache
     */
    private double cachedPrice(final OptionType optionType,
            final double price, final double strike, final double term,
            final double rate, final double volatility) {

        double premium = priceCache.getPrice(optionType, price, strike, term,
                rate, volatility);

        if (Double.isNaN(premium)) {
            premium = americanValue(optionType, price, strike, term, rate,
                    volatility);

            // NaN results are not cached, so a failed valuation is retried on the next request.
            if (!Double.isNaN(premium)) {
                priceCache.putPrice(optionType, price, strike, term, rate,
                        volatility, premium);
            }
        }

        return premium;
    }

    /**
     * computeD1
     * Calculate d_1 term, without the rate term.
     */
    private double computeD1(double price, double strike, double term,
            double rate, double volatility) {

        // Example: S=120, K=100, σ=0.2, T=1 gives (0.182 + 0.02)/0.2 ≈ 1.01.
        return (Math.log(price / strike) + ((volatility * volatility / 2.0d) * term))
                / (volatility * Math.sqrt(term));
    }
}
