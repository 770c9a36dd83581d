/*
 * Estimates an option's volatility from neighbouring options of the same type, settlement and
 * series, using up to three quoted options with smaller timestamps and up to three with larger
 * ones. Each neighbour's quote becomes a volatility through the VolSamplePoint, and the nearest
 * point on each side is mapped linearly onto the target option's OptionValuator price. If one side
 * has a single point and the other has at least three, the single point is first checked against a
 * band projected from the other side's trend, and an outlier gives NaN. When an EstimationState is
 * given, it receives the result and both bracket points; errors are reported and give NaN.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.Maturity;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;
import CVS.contract.ContractDetails;
import CVS.order.entry3.ContractUtil;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.util.ErrorReporter;
import CVS.G.greeks.OptionValuator;
import CVS.contract.PriceCodec;

import java.util.HashMap;

class VolatilityEstimator2 extends LifecycleObject implements PriceFunction
{
    private QuoteSession    quoteSource;
    private OptionsMonitor  optionFilter;

    //-----------------------------------------------------

    public VolatilityEstimator2(QuoteSession quoteSource, OptionsMonitor optionFilter)
    {
        this.quoteSource = quoteSource;
        this.optionFilter = optionFilter;
    }

    @Override
    public void release()
    {
        if (isReleased2()) return;

        quoteSource = null;
        optionFilter = null;

        super.release();
    }

    //-----------------------------------------------------
    // PriceFunction

    @Override
    public double calculate(ContractDetails option, VolSamplePoint volatilityModel, EstimationState state, DebugContext debug)
    {
        // Two providers from Volatilities.getBaPriceSource serve as primary, which values the
        // underlying, and secondary, which values each neighbouring option.
        return estimateVolatility(option, volatilityModel, Volatilities.getBaPriceSource(), Volatilities.getBaPriceSource(), state, debug);
    }

    //-----------------------------------------------------

    public double estimateVolatility(ContractDetails option, VolSamplePoint volatilityModel, ValueProvider primaryPrice, ValueProvider secondaryPrice, EstimationState state, DebugContext debug)
    {
        double result = Double.NaN;

        try
        {
            OptionType optionType = option.getOptionType();
            Contract underlying = option.getContract2();
            OptionRoot settlement = option.getSettlement();
            Maturity series = ContractUtil.getSeries(option);

            QuoteModel underlyingQuote = quoteSource.getQuote(option.getUnderlying());

            // Without an underlying quote no volatility can be evaluated, so no lists are built.
            if (underlyingQuote == null) return result;

            // This single underlying value is passed to every volatilityModel.evaluate call and
            // stored in each point.
            double parameterValue1 = primaryPrice.getValue(underlyingQuote);
            String primaryPriceType = primaryPrice.getLabel(underlyingQuote);

            //-----------------------------------------------------
            // map quotes to option pairs for the extrapolation
            //-----------------------------------------------------

            QuoteModel quote = quoteSource.getQuote((Contract) option);

            // The target's own quote is used only to read the secondary price label.
            if (quote == null) return result;

            String secondaryPriceType = secondaryPrice.getLabel(quote);

            ObjectList contracts = optionFilter.getOptionsList(underlying, optionType, settlement, series);

            if (contracts == null) return result;

            // The bracket price type is set before any point is found, so it remains set even when
            // NaN is returned.
            if (state != null)
            {
                BracketEstimate bracketEstimate = state.getBracketEstimate();
                bracketEstimate.setPriceType(bracketEstimate.parseMethod(secondaryPriceType));
            }

            ObjectList opts1 = new ObjectList();
            ObjectList opts2 = new ObjectList();

            // Splits the listed options by timestamp relative to the target. Options with an equal
            // timestamp, including the target itself, go to neither side, and other option types
            // are skipped.
            for (int i = 0; i < contracts.size(); i++)
            {
                ContractDetails contract = (ContractDetails) contracts.get(i);

                if (contract.getOptionType() != optionType) continue;

                if (contract.getTimestamp() < option.getTimestamp())
                    opts1.add(contract);
                else if (contract.getTimestamp() > option.getTimestamp())
                    opts2.add(contract);
            }

            // A bracket needs at least one candidate on each side; every list built so far is
            // released on each early return.
            if ((opts1.size() == 0) || (opts2.size() == 0))
            {
                opts1.release();
                opts2.release();
                contracts.release();
                return result;
            }

            ObjectList quotes1 = new ObjectList(2);
            // The lower side is walked from its end and the upper side from its start, so each
            // collects the entries nearest the split point in list order.
            collectPointsReversed(opts1.getView(), quotes1, volatilityModel, parameterValue1, primaryPriceType, secondaryPrice);

            ObjectList quotes2 = new ObjectList(2);
            collectPoints(opts2.getView(), quotes2, volatilityModel, parameterValue1, primaryPriceType, secondaryPrice);

            // Candidates without a quote, a numeric price or a volatility are dropped, so this can
            // still fail after the check above passed.
            if ((quotes1.size() + quotes2.size() < 2) || (quotes1.size() == 0) || (quotes2.size() == 0))
            {
                quotes1.release();
                quotes2.release();

                opts1.release();
                opts2.release();
                contracts.release();

                return result;
            }

            boolean anomaly = false;

            // The anomaly test runs only for a one-against-three-or-more split; for example,
            // counts of 1 and 2 skip it and go straight to the estimate.
            if (quotes2.size() == 1)
            {
                if (quotes1.size() >= 3)
                {
                    // Passes the last three lower points in list order, the nearest last, followed
                    // by the single upper point.
                    anomaly = isLastPointAnomaly((SurfacePoint) quotes1.get(quotes1.size() - 3), (SurfacePoint) quotes1.get(quotes1.size() - 2), (SurfacePoint) quotes1.get(quotes1.size() - 1),(SurfacePoint) quotes2.first());
                }
            }
            else if (quotes1.size() == 1)
            {
                if (quotes2.size() >= 3)
                {
                    SurfacePoint p2 = (SurfacePoint) quotes2.get(0);
                    SurfacePoint p3 = (SurfacePoint) quotes2.get(1);
                    SurfacePoint p4 = (SurfacePoint) quotes2.get(2);

                    anomaly = isFirstPointAnomaly((SurfacePoint) quotes1.first(), p2, p3, p4);
                }
            }

            // Uses the nearest point on each side: the last lower point and the first upper point.
            if (!anomaly)
                result = extrapolateVolatility((SurfacePoint) quotes1.last(), (SurfacePoint) quotes2.first(), option, state, debug);

            quotes1.release();
            quotes2.release();

            opts1.release();
            opts2.release();
            contracts.release();
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "OPC - estimate volatility");
        }

        return result;
    }

    //-----------------------------------------------------

    private boolean isLastPointAnomaly(SurfacePoint p1, SurfacePoint p2, SurfacePoint p3, SurfacePoint p4)
    {
        // Uses the trend of p1, p2 and p3 to bound p4. vol3 and vol4 become the lower and upper
        // reference values, and the band is p3 ± twice their distance from p3. Example with
        // volatilities 0.20, 0.22 and 0.24 at timestamps 1, 2 and 3, and p4 at 4: the series is
        // rising, volN is 0.26, vol4 is 0.26 and vol3 is 0.22, so the band is 0.20 to 0.28, and a
        // p4 of 0.30 is an anomaly. A flat series matches no branch and is never flagged.
        boolean anomaly = false;

        try
        {
            double vol3 = Double.NaN;
            double vol4 = Double.NaN;

            int differential1 = Double.compare(p1.volatility, p2.volatility);
            int differential2 = Double.compare(p2.volatility, p3.volatility);

            if ((differential1 < 0) && (differential2 < 0))
            {
                double volN = interpolate(p2, p3, p4.quote.getTimestamp());

                double difference = volN - p3.volatility;
                vol4 = volN;
                vol3 = p3.volatility - difference;
            }
            else if ((differential1 > 0) && (differential2 > 0))
            {
                double volN = interpolate(p2, p3, p4.quote.getTimestamp());

                double difference = p3.volatility - volN;

                vol4 = p3.volatility + difference;
                vol3 = volN;
            }
            else if ((differential1 < 0) && (differential2 > 0))
            {
                // The trend turns at p2, so each reference value comes from a different segment
                // projected to p4's timestamp.
                vol4 = interpolate(p1, p2, p4.quote.getTimestamp());
                vol3 = interpolate(p2, p3, p4.quote.getTimestamp());
            }
            else if ((differential1 > 0) && (differential2 < 0))
            {
                vol4 = interpolate(p2, p3, p4.quote.getTimestamp());
                vol3 = interpolate(p1, p2, p4.quote.getTimestamp());
            }
            else if ((differential1 != 0) && (differential2 == 0))
            {
                // One segment is flat, so the bounds are volN and a value mirrored across p3,
                // ordered by the sign of the difference.
                double volN = interpolate(p1, p2, p4.quote.getTimestamp());
                double difference = volN - p3.volatility;

                if (difference < 0)
                {
                    vol3 = volN;
                    vol4 = volN - difference;
                }
                else
                {
                    vol4 = volN;
                    vol3 = volN - difference;
                }
            }
            else if ((differential1 == 0) && (differential2 != 0))
            {
                double volN = interpolate(p2, p3, p4.quote.getTimestamp());
                double difference = volN - p3.volatility;

                if (difference < 0)
                {
                    vol3 = volN;
                    vol4 = volN - difference;
                }
                else
                {
                    vol4 = volN;
                    vol3 = volN - difference;
                }
            }

            // Either value still NaN means no band, and the point is accepted.
            if (!Double.isNaN(vol4) && !Double.isNaN(vol3))
            {
                double high = p3.volatility + 2 * (vol4 - p3.volatility);
                double low = p3.volatility - 2 * (p3.volatility - vol3);

                if ((Double.compare(p4.volatility, high) > 0) || (Double.compare(p4.volatility, low) < 0))
                    anomaly = true;
            }
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Vol - interpolation - determine anomaly in the last point");
        }

        return anomaly;
    }

    //-----------------------------------------------------

    private boolean isFirstPointAnomaly(SurfacePoint p1, SurfacePoint p2, SurfacePoint p3, SurfacePoint p4)
    {
        // Mirror of the last-point check: p1 is the single lower point, and p2, p3 and p4 are the
        // first three upper points, with the band centred on p4. Example with volatilities 0.22,
        // 0.24 and 0.26 at timestamps 2, 3 and 4, and p1 at 1: volO is 0.20, vol0 is 0.24 and vol1
        // is 0.20, so high is 0.26 + 2(−0.02) = 0.22 and low is 0.26 − 0.12 = 0.14, and a p1 of
        // 0.20 passes.
        boolean anomaly = false;

        try
        {
            double vol0 = Double.NaN;
            double vol1 = Double.NaN;

            int differential1 = Double.compare(p2.volatility, p3.volatility);
            int differential2 = Double.compare(p3.volatility, p4.volatility);

            if ((differential1 < 0) && (differential2 < 0))
            {
                double volO = interpolate(p2, p3, p1.quote.getTimestamp());

                double difference = p2.volatility - volO;
                vol0 = p2.volatility + difference;
                vol1 = volO;
            }
            else if ((differential1 > 0) && (differential2 > 0))
            {
                double volO = interpolate(p2, p3, p1.quote.getTimestamp());

                double difference = volO - p2.volatility;

                vol0 = volO;
                vol1 = p2.volatility - difference;
            }
            else if ((differential1 < 0) && (differential2 > 0))
            {
                vol0 = interpolate(p3, p4, p1.quote.getTimestamp());
                vol1 = interpolate(p2, p3, p1.quote.getTimestamp());
            }
            else if ((differential1 > 0) && (differential2 < 0))
            {
                vol0 = interpolate(p2, p3, p1.quote.getTimestamp());
                vol1 = interpolate(p3, p4, p1.quote.getTimestamp());
            }
            else if ((differential1 != 0) && (differential2 == 0))
            {
                double volO = interpolate(p2, p3, p1.quote.getTimestamp());
                double difference = volO - p2.volatility;

                if (difference < 0)
                {
                    vol1 = volO;
                    vol0 = volO - difference;
                }
                else
                {
                    vol0 = volO;
                    vol1 = volO - difference;
                }
            }
            else if ((differential1 == 0) && (differential2 != 0))
            {
                double volO = interpolate(p3, p4, p1.quote.getTimestamp());
                double difference = volO - p4.volatility;

                if (difference < 0)
                {
                    vol1 = volO;
                    vol0 = volO - difference;
                }
                else
                {
                    vol0 = volO;
                    vol1 = volO - difference;
                }
            }

            if (!Double.isNaN(vol0) && !Double.isNaN(vol1))
            {
                double high = p4.volatility + 2 * (vol0 - p4.volatility);
                double low = p4.volatility - 2 * (p4.volatility - vol1);

                if ((Double.compare(p1.volatility, high) > 0) || (Double.compare(p1.volatility, low) < 0))
                    anomaly = true;
            }
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, getClass(), "Vol - interpolation - determine anomaly in the last point");
        }

        return anomaly;
    }

    //-----------------------------------------------------

    private double interpolate(SurfacePoint p1, SurfacePoint p2, double timestamp)
    {
        // Linear in timestamp and extends beyond the two points when the timestamp lies outside
        // them. Example: 0.2 at 10 and 0.3 at 20 give 0.35 at 25. Equal timestamps divide a double
        // by zero, which gives an infinite or NaN value rather than an exception.
        return p1.volatility + (p2.volatility - p1.volatility) * (timestamp - p1.quote.getTimestamp()) / (p2.quote.getTimestamp() - p1.quote.getTimestamp());
    }

    //-----------------------------------------------------

    private void collectPoints(ObjectListView options, ObjectList points, VolSamplePoint volatilityModel, double primaryPrice, String primaryPriceLabel, ValueProvider secondaryPrice)
    {
        // A null map means the quote request failed, and the side stays empty.
        HashMap map = mapOptionsToQuotes(options);
        if (map == null) return;

        for (int i = 0; i < options.size(); i++)
        {
            ContractDetails option = (ContractDetails) options.get(i);
            QuoteModel quote2 = (QuoteModel) map.get(option);
            if (quote2 == null) continue;

            double secondaryPrice2 = secondaryPrice.getValue(quote2);

            // Skips prices the quote does not accept as numbers, as well as volatilities the model
            // cannot produce, so a side can end up with fewer than three points.
            if (!quote2.isNumber(secondaryPrice2)) continue;

            double volatility = volatilityModel.evaluate(option, secondaryPrice2, primaryPrice);
            if (Double.isNaN(volatility)) continue;

            String priceLabel = secondaryPrice.getLabel(quote2);
            SurfacePoint point2 = new SurfacePoint(this, option, volatility, secondaryPrice2, priceLabel, primaryPrice, primaryPriceLabel);

            points.add(point2);

            // At most three points are needed, which is the most the anomaly test reads.
            if (points.size() == 3) break;
        }
    }

    //-----------------------------------------------------

    private void collectPointsReversed(ObjectListView options, ObjectList points, VolSamplePoint volatilityModel, double primaryPrice, String primaryPriceLabel, ValueProvider secondaryPrice)
    {
        HashMap map = mapOptionsToQuotes(options);
        if (map == null) return;

        // Walking backward collects the points nearest the split first.
        for (int i = options.size() - 1; i >= 0; i--)
        {
            ContractDetails option = (ContractDetails) options.get(i);
            QuoteModel quote2 = (QuoteModel) map.get(option);
            if (quote2 == null) continue;

            double secondaryPrice2 = secondaryPrice.getValue(quote2);

            if (!quote2.isNumber(secondaryPrice2)) continue;

            double volatility = volatilityModel.evaluate(option, secondaryPrice2, primaryPrice);
            if (Double.isNaN(volatility)) continue;

            String priceLabel = secondaryPrice.getLabel(quote2);
            SurfacePoint point2 = new SurfacePoint(this, option, volatility, secondaryPrice2, priceLabel, primaryPrice, primaryPriceLabel);

            points.add(point2);

            if (points.size() == 3) break;
        }

        // Reversing the points returns them to list order before the anomaly test reads
        // them.
        points.reverse();
    }

    //-----------------------------------------------------

    private double extrapolateVolatility(SurfacePoint point1, SurfacePoint point2, ContractDetails option, EstimationState state, DebugContext debug)
    {
        // Both neighbours and the target are priced the same way, so the estimate is linear in
        // that price rather than in timestamp.
        double price1 = OptionValuator.priceOption(point1.quote);
        double price2 = OptionValuator.priceOption(point2.quote);
        double priceN = OptionValuator.priceOption(option);

        double vol1 = point1.volatility;
        double vol2 = point2.volatility;
        double volN = Double.NaN;

        // Equal neighbour prices would divide by zero, so NaN is returned before the state is
        // touched.
        if (Double.compare(price1, price2) == 0) return volN;

        // Example: prices 10 and 14 with volatilities 0.30 and 0.26, and a target price of 11,
        // give 0.30 + 1 × (−0.04) / 4 = 0.29.
        volN = vol1 + (priceN - price1) * (vol2 - vol1) / (price2 - price1);

        if ((debug != null) && debug.isEnabled())
        {
            String process = "extrapolate";

            // The label depends only on whether the target price lies strictly between the two
            // neighbour prices; it affects only the log wording.
            if (((Double.compare(priceN, price1) > 0) && (Double.compare(priceN, price2) < 0)) || ((Double.compare(priceN, price1) < 0) && (Double.compare(priceN, price2) > 0)))
                process = "interpolate";

            debug.log("Volatility for " + option + " " + process + "d from " + point1.quote + " and " + point2.quote);
            debug.log("       -------------------------");
            debug.log("       Vol(" + option + ") = " + process + "( Vol(" + point1.quote + "), Vol(" + point2.quote + ") )");
            debug.log("       Vol(" + option + ") = " + process + "(" + formatVolatility(vol1) + ", " + formatVolatility(vol2) + " ) = " + formatVolatility(volN));
            debug.log("       -------------------------");
            debug.log("       ");
        }

        // Both bracket points are filled from the stored labels, spreads and weights of the chosen
        // points.
        if (state != null)
        {
            BracketEstimate bracketEstimate = state.getBracketEstimate();
            bracketEstimate.setQuote(option);
            bracketEstimate.setVolatility(volN);

            // fill both bracket points

            PriceType spreadType1 = bracketEstimate.parseMethod(point1.priceType);
            PriceType priceType1 = bracketEstimate.parseMethod(point1.secondPriceType);

            PriceType spreadType2 = bracketEstimate.parseMethod(point2.priceType);
            PriceType priceType2 = bracketEstimate.parseMethod(point2.secondPriceType);

            bracketEstimate.setFirstPoint(point1.quote, point1.volatility, spreadType1, point1.spread, priceType1, point1.weight);
            bracketEstimate.setSecondPoint(point2.quote, point2.volatility, spreadType2, point2.spread, priceType2, point2.weight);
        }

        return volN;
    }

    //-----------------------------------------------------

    private HashMap mapOptionsToQuotes(ObjectListView options)
    {
        // The contracts are copied into a fresh list for the request, and that list is released
        // right after.
        ObjectList c = new ObjectList(options.size());

        for (int i = 0; i < options.size(); i++)	c.add((Contract) options.get(i));
        ObjectList quotes = quoteSource.requestQuotes(c.getView());
        c.release();

        // Callers treat null as having no quotes at all.
        if (quotes == null) return null;

        HashMap result = new HashMap(quotes.size());

        for (int i = 0; i < quotes.size(); i++)
        {
            QuoteModel quote = (QuoteModel) quotes.get(i);
            // Keys are each quote's own contract, so an option missing from the response is absent
            // from the map and skipped by the collectors; if two quotes share a contract, the
            // later one wins.
            result.put((ContractDetails) quote.getUnderlying(), quote);
        }

        quotes.release();

        return result;
    }

    //-----------------------------------------------------
    // Support methods
    //-----------------------------------------------------

    private String describeVolatility(ContractDetails option, String priceLabel, double volatility)
    {
        return option + "." + priceLabel + "( " + PriceCodec.formatValue('4', volatility * 100) + " )";
    }

    //-----------------------------------------------------

    private String formatVolatility(double volatility)
    {
        // Scales by 100 before formatting; for example, 0.2534 is passed as 25.34.
        return PriceCodec.formatValue('4', volatility * 100);
    }
}
