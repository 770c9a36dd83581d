/*
 * Estimates an option's volatility from other options of the same type in its series by drawing a
 * straight line through the volatilities of two of them, with OptionValuator.priceOption values as
 * the other axis. calculate wraps the pricing rule in an OpcPointSourceAdapter, and
 * estimateFromPoints splits the series into contracts with lower and higher timestamp values than
 * the target. It then collects up to four valued points on each side and picks a pair, either
 * directly or through estimateFourPoints. estimateTwoPoints does the line fit, records the pair in
 * the EstimationState and logs the working. The quote session and options monitor are shared by
 * every call and are cleared by release, after which estimates come back NaN.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.OptionRoot;
import CVS.contract.Maturity;
import CVS.contract.OptionType;
import CVS.contract.ContractDetails;
import CVS.contract.PriceCodec;
import CVS.order.entry3.ContractUtil;
import CVS.quotes.QuoteModel;
import CVS.quotes.QuoteSession;
import CVS.util.ErrorReporter;
import CVS.G.greeks.OptionValuator;

import java.util.HashMap;

/**
 * Extrapolating estimator that VolatilityEstimator falls back to when interpolation gives no
 * number; it holds no per-call state, so one instance serves every target.
 */
class OpcEstimator extends LifecycleObject
    implements PriceFunction
{

    /**
     * Keeps the quote session used to fetch quotes and the options monitor used to list a target's
     * series; neither is checked for null here.
     */
    public OpcEstimator(QuoteSession myIQSSession, OptionsMonitor myOMView)
    {
        super();
        surfaceProvider = myIQSSession;
        marketData = myOMView;
    }

    /**
     * Returns at once on a second call, so releasing twice is harmless; otherwise it drops both
     * references before releasing the base object.
     */
    @Override
    public void release()
    {
        if(isReleased2())
        {
            return;
        } else
        {
            surfaceProvider = null;
            marketData = null;
            super.release();
            return;
        }
    }

    /**
     * Uses the bid/ask price source both for the underlying's reference value and for each
     * neighbour's value.
     */
    @Override
    public double calculate(ContractDetails iOptionsContract, VolSamplePoint point, EstimationState iResultBox, DebugContext iLogBuffer)
    {
        return estimateWithPoints(iOptionsContract, point, Volatilities.getBaPriceSource(), Volatilities.getBaPriceSource(), iResultBox, iLogBuffer);
    }

    /**
     * The label provider only sets the underlying's reference value, while the production provider
     * values each neighbouring option and names its price type.
     */
    public double estimateWithPoints(ContractDetails iOptionsContract, VolSamplePoint point, ValueProvider label, ValueProvider production, EstimationState iResultBox, DebugContext iLogBuffer)
    {
        // The adapter reads the underlying's quote once, here, so every point in this call is
        // evaluated against the same reference value.
        OpcPointSourceAdapter adapter = new OpcPointSourceAdapter(this, point, iOptionsContract.getUnderlying(), surfaceProvider, label, production);
        double result = estimateFromPoints(iOptionsContract, adapter, iResultBox, iLogBuffer);
        // The adapter is released even when the result is NaN; an exception inside
        // estimateFromPoints is caught there, so this line is still reached.
        adapter.release();
        return result;
    }

    /**
     * Returns NaN when the point source has no reference value, the session or the target's quote
     * is missing, the series list is missing, no other contract of the same type exists, or fewer
     * than two neighbours give a value. An exception is reported and the value held in result at
     * that moment is returned.
     */
    public double estimateFromPoints(ContractDetails iOptionsContract, OpcPointSource opcpointsource, EstimationState iResultBox, DebugContext iLogBuffer)
    {
        double result = Double.NaN;
        try
        {
            OptionType iOptionType = iOptionsContract.getOptionType();
            Contract iSymbol = iOptionsContract.getContract2();
            OptionRoot iSettlementMethod = iOptionsContract.getSettlement();
            Maturity iSeries = ContractUtil.getSeries(iOptionsContract);
            // A NaN reference value means the underlying had no quote, so no neighbour could be
            // evaluated.
            if(opcpointsource == null || !opcpointsource.hasValue())
                return result;
            QuoteSession iqssession = surfaceProvider;
            if(iqssession == null)
                return result;
            QuoteModel quote = iqssession.getQuote((Contract)iOptionsContract);
            if(quote == null)
                return result;
            ObjectList bemobjectlist = marketData.getOptionsList(iSymbol, iOptionType, iSettlementMethod, iSeries);
            if(bemobjectlist == null)
                return result;
            // Sets the price type from the target's own quote before any neighbour is examined, so
            // it is recorded even when the estimate later fails.
            if(iResultBox != null)
            {
                String s = opcpointsource.labelOf(quote);
                PairEstimate pairestimate = iResultBox.getPairEstimate();
                PriceType priceml = pairestimate.parseMethod(s);
                if(priceml != null)
                {
                    pairestimate.setPriceType(priceml);
                }
            }
            // Contracts whose timestamp value equals the target's, the target itself included, go
            // into neither list and so never serve as neighbours.
            ObjectList bemlow = new ObjectList();
            ObjectList bemhigh = new ObjectList();
            for(int i = 0; i < bemobjectlist.size(); i++)
            {
                ContractDetails contract = (ContractDetails)bemobjectlist.get(i);
                if(contract.getOptionType() != iOptionType)
                    continue;
                // Only contracts of the target's option type are used; calls and puts are never
                // mixed.
                if(contract.getTimestamp() < iOptionsContract.getTimestamp())
                {
                    bemlow.add(contract);
                    continue;
                }
                if(contract.getTimestamp() > iOptionsContract.getTimestamp())
                {
                    bemhigh.add(contract);
                }
            }

            // No neighbour on either side means nothing to fit; the lists are released before the
            // early return.
            if(bemlow.size() == 0 && bemhigh.size() == 0)
            {
                bemlow.release();
                bemlow = null;
                bemhigh.release();
                bemhigh = null;
                bemobjectlist.release();
                bemobjectlist = null;
                return result;
            }
            // Every neighbour lies on the higher side, so the line is extrapolated from the start
            // of that list.
            if(bemlow.size() == 0)
            {
                ObjectList bemnewlist = new ObjectList(4);
                // collectForward keeps at most four points, taken in list order.
                collectForward(bemhigh.getView(), bemnewlist, opcpointsource);
                // Two or three points use the first two; four points go through
                // estimateFourPoints; a single point gives NaN.
                if(bemnewlist.size() >= 2)
                    if(bemnewlist.size() < 4)
                    {
                        result = estimateTwoPoints((OpcPoint)bemnewlist.get(0), (OpcPoint)bemnewlist.get(1), iOptionsContract, iResultBox, iLogBuffer);
                    } else
                    {
                        result = estimateFourPoints((OpcPoint)bemnewlist.get(0), (OpcPoint)bemnewlist.get(1), (OpcPoint)bemnewlist.get(2), (OpcPoint)bemnewlist.get(3), iOptionsContract, iResultBox, iLogBuffer);
                    }
                bemnewlist.release();
                bemnewlist = null;
            } else
            if(bemhigh.size() == 0)
            {
                // With every neighbour lower, collectBackward scans from the end of the list. Two
                // or three points come back in reverse list order, with the last list entry first,
                // while four come back in list order.
                ObjectList bemnewlist1 = new ObjectList(4);
                collectBackward(bemlow.getView(), bemnewlist1, opcpointsource);
                if(bemnewlist1.size() >= 2)
                    if(bemnewlist1.size() < 4)
                    {
                        result = estimateTwoPoints((OpcPoint)bemnewlist1.get(0), (OpcPoint)bemnewlist1.get(1), iOptionsContract, iResultBox, iLogBuffer);
                    } else
                    {
                        result = estimateFourPoints((OpcPoint)bemnewlist1.get(0), (OpcPoint)bemnewlist1.get(1), (OpcPoint)bemnewlist1.get(2), (OpcPoint)bemnewlist1.get(3), iOptionsContract, iResultBox, iLogBuffer);
                    }
                bemnewlist1.release();
                bemnewlist1 = null;
            } else
            {
                // Both sides have neighbours, so points are gathered on each side and the target
                // can be bracketed.
                ObjectList bemnewlist2 = new ObjectList(4);
                collectBackward(bemlow.getView(), bemnewlist2, opcpointsource);
                ObjectList bemnewlist3 = new ObjectList(4);
                collectForward(bemhigh.getView(), bemnewlist3, opcpointsource);
                // Points on one side may all lack values, so the emptiness of each collected list,
                // not of the raw split, decides the case below.
                if(bemnewlist2.size() + bemnewlist3.size() >= 2)
                    if(bemnewlist2.size() == 0)
                    {
                        if(bemnewlist3.size() < 4)
                        {
                            result = estimateTwoPoints((OpcPoint)bemnewlist3.get(0), (OpcPoint)bemnewlist3.get(1), iOptionsContract, iResultBox, iLogBuffer);
                        } else
                        {
                            result = estimateFourPoints((OpcPoint)bemnewlist3.get(0), (OpcPoint)bemnewlist3.get(1), (OpcPoint)bemnewlist3.get(2), (OpcPoint)bemnewlist3.get(3), iOptionsContract, iResultBox, iLogBuffer);
                        }
                    } else
                    if(bemnewlist3.size() == 0)
                    {
                        if(bemnewlist2.size() < 4)
                        {
                            result = estimateTwoPoints((OpcPoint)bemnewlist2.get(0), (OpcPoint)bemnewlist2.get(1), iOptionsContract, iResultBox, iLogBuffer);
                        } else
                        {
                            result = estimateFourPoints((OpcPoint)bemnewlist2.get(0), (OpcPoint)bemnewlist2.get(1), (OpcPoint)bemnewlist2.get(2), (OpcPoint)bemnewlist2.get(3), iOptionsContract, iResultBox, iLogBuffer);
                        }
                    } else
                    {
                        // By default bracket the target with the nearest point on each side
                        if(bemnewlist2.size() < 4)
                            bemnewlist2.reverse();
                        // After the conditional reverse the lower list is in list order whatever
                        // its size, so last() is the lower point nearest the end of the list and
                        // first() of the higher list is the first higher one.
                        OpcPoint iPoint1 = (OpcPoint)bemnewlist2.last();
                        OpcPoint iPoint2 = (OpcPoint)bemnewlist3.first();
                        // The underlying's price can replace the bracketing pair with two points
                        // from one side, chosen by where the target lies against that price.
                        QuoteModel subcQuote = iqssession.getQuote(iOptionsContract.getUnderlying());
                        if(subcQuote != null)
                        {
                            // A trading underlying uses its last sale, or the "ps" value when the
                            // last sale is not a number; otherwise its "st" value is used.
                            double usCls = Double.NaN;
                            if(subcQuote.isTrading())
                            {
                                double lastSale = subcQuote.getValueFor("ls");
                                if(!subcQuote.isNumber(lastSale))
                                {
                                    lastSale = subcQuote.getValueFor("ps");
                                }
                                usCls = lastSale;
                            } else
                            {
                                usCls = subcQuote.getValueFor("st");
                            }
                            // The underlying's price is converted by parseStrike into the same
                            // long scale as getTimestamp, and a result of zero or below keeps the
                            // bracketing pair.
                            long longUSCls = marketData.parseStrike(iOptionsContract, usCls);
                            if(longUSCls > 0L)
                            {
                                // Example: a target value of 105 against a converted price of 100
                                // uses the two lower points closest to the end of the lower list,
                                // when at least two exist.
                                if(iOptionsContract.getTimestamp() > longUSCls)
                                {
                                    if(bemnewlist2.size() > 1)
                                    {
                                        iPoint1 = (OpcPoint)bemnewlist2.get(bemnewlist2.size() - 2);
                                        iPoint2 = (OpcPoint)bemnewlist2.get(bemnewlist2.size() - 1);
                                    }
                                } else
                                if(iOptionsContract.getTimestamp() < longUSCls && bemnewlist3.size() > 1)
                                {
                                    // When the target's value is below the converted price, the
                                    // first two higher points are used instead; equal values keep
                                    // the bracketing pair.
                                    iPoint1 = (OpcPoint)bemnewlist3.get(0);
                                    iPoint2 = (OpcPoint)bemnewlist3.get(1);
                                }
                            }
                        }
                        // Each path through the both-sides case fits exactly one pair of points.
                        result = estimateTwoPoints(iPoint1, iPoint2, iOptionsContract, iResultBox, iLogBuffer);
                    }
                bemnewlist2.release();
                bemnewlist2 = null;
                bemnewlist3.release();
                bemnewlist3 = null;
            }
            bemlow.release();
            bemlow = null;
            bemhigh.release();
            bemhigh = null;
            bemobjectlist.release();
            bemobjectlist = null;
        }
        catch(Throwable iRx)
        {
            // The error is reported rather than rethrown, so callers only ever see a number or
            // NaN.
            ErrorReporter.report(iRx, getClass(), "OPC - estimate volatility");
        }
        return result;
    }

    /**
     * Builds OpcPoints from the start of the list, skipping contracts without a quote or whose
     * value is NaN, and stops at four. If the bulk quote request returns null, nothing is added.
     */
    private void collectForward(ObjectListView contracts, ObjectList bemnewlist, OpcPointSource adapter)
    {
        // One bulk quote request for all contracts, instead of a request per contract.
        HashMap quotesByContract = indexByContract(contracts);
        if(quotesByContract == null)
            return;
        for(int i = 0; i < contracts.size(); i++)
        {
            ContractDetails contract = (ContractDetails)contracts.get(i);
            QuoteModel quote = (QuoteModel)quotesByContract.get(contract);
            if(quote == null)
                continue;
            double value = adapter.valueOf(quote);
            if(Double.isNaN(value))
                continue;
            OpcPoint point = new OpcPoint(this, contract, value);
            bemnewlist.add(point);
            // Four points is the most estimateFourPoints uses, so the scan ends there.
            if(bemnewlist.size() == 4)
                return;
        }

    }

    /**
     * Same rules as collectForward but scans from the end of the list toward the start, so the
     * contracts nearest the end are taken first.
     */
    private void collectBackward(ObjectListView contracts, ObjectList bemnewlist, OpcPointSource adapter)
    {
        HashMap quotesByContract = indexByContract(contracts);
        if(quotesByContract == null)
            return;
        for(int i = contracts.size() - 1; i >= 0; i--)
        {
            ContractDetails contract = (ContractDetails)contracts.get(i);
            QuoteModel quote = (QuoteModel)quotesByContract.get(contract);
            if(quote == null)
                continue;
            double value = adapter.valueOf(quote);
            if(Double.isNaN(value))
                continue;
            OpcPoint point = new OpcPoint(this, contract, value);
            bemnewlist.add(point);
            // Only a full set of four is reversed back into list order; fewer points stay in scan
            // order, which callers handle by reversing when needed.
            if(bemnewlist.size() == 4)
            {
                bemnewlist.reverse();
                return;
            }
        }

    }

    /**
     * Picks two of four ordered points from the signs of the volatility steps between neighbours,
     * then fits a line through them. A steady fall or rise over the first two steps uses points 0
     * and 1. Otherwise the last step's sign decides: after a falling first step, points 0 and 1;
     * else the steeper of the middle and last steps in volatility per unit of priceOption value
     * chooses between points 0 and 2 and points 1 and 2. A flat last step uses points 0 and 2.
     */
    private double estimateFourPoints(OpcPoint point0, OpcPoint point1, OpcPoint point2, OpcPoint point3, ContractDetails iOptionsContract, EstimationState iResultBox, DebugContext iLogBuffer)
    {
        double vol0 = point0.volatility;
        double vol1 = point1.volatility;
        double vol2 = point2.volatility;
        double vol3 = point3.volatility;
        // Example: volatilities 0.30, 0.25, 0.22, 0.20 give steps -0.05, -0.03, -0.02; the first
        // branch matches and points 0 and 1 are used.
        double step01 = vol1 - vol0;
        double step12 = vol2 - vol1;
        double step23 = vol3 - vol2;
        Object start = null;
        Object end = null;
        if(Double.compare(step01, 0.0D) < 0 && Double.compare(step12, 0.0D) <= 0)
        {
            start = point0;
            end = point1;
        } else
        if(Double.compare(step01, 0.0D) > 0 && Double.compare(step12, 0.0D) >= 0)
        {
            start = point0;
            end = point1;
        } else
        if(Double.compare(step23, 0.0D) < 0)
        {
            // Reaching here means the first two steps did not move the same way, so a falling
            // first step implies a rising second one.
            if(Double.compare(step01, 0.0D) < 0)
            {
                start = point0;
                end = point1;
            } else
            {
                // Priced again at every call, so no price is cached between points.
                double price1 = OptionValuator.priceOption(point1.contract);
                double price2 = OptionValuator.priceOption(point2.contract);
                double price3 = OptionValuator.priceOption(point3.contract);
                // Absolute slopes compare only steepness; equal priceOption values for points 1
                // and 2 give an infinite slope12, which then wins the comparison.
                double slope12 = Math.abs(step12 / (price2 - price1));
                double slope23 = Math.abs(step23 / (price3 - price2));
                // Example: vols 0.20, 0.25, 0.24, 0.26 at prices 1, 2, 3, 4 give slope12 = 0.01
                // and slope23 = 0.02, so points 1 and 2 are used.
                if(Double.compare(slope12, slope23) > 0)
                {
                    start = point0;
                    end = point2;
                } else
                {
                    start = point1;
                    end = point2;
                }
            }
        } else
        if(Double.compare(step23, 0.0D) > 0)
        {
            if(Double.compare(step01, 0.0D) < 0)
            {
                start = point0;
                end = point1;
            } else
            {
                double price1 = OptionValuator.priceOption(point1.contract);
                double price2 = OptionValuator.priceOption(point2.contract);
                double price3 = OptionValuator.priceOption(point3.contract);
                double slope12 = Math.abs(step12 / (price2 - price1));
                double slope23 = Math.abs(step23 / (price3 - price2));
                if(Double.compare(slope12, slope23) > 0)
                {
                    start = point0;
                    end = point2;
                } else
                {
                    start = point1;
                    end = point2;
                }
            }
        } else
        {
            // Reached only when the last step compares equal to zero.
            start = point0;
            end = point2;
        }
        // Both references are always set by one of the branches above, so the casts never see
        // null.
        return estimateTwoPoints(((OpcPoint) (start)), ((OpcPoint) (end)), iOptionsContract, iResultBox, iLogBuffer);
    }

    /**
     * Fits volatility as a straight line in OptionValuator.priceOption values and reads it off at
     * the target's value, clamping negative results to zero. It returns NaN when the two points
     * have equal prices, and it fills the PairEstimate when a result box is given.
     */
    private double estimateTwoPoints(OpcPoint start, OpcPoint end, ContractDetails iOptionsContract, EstimationState iResultBox, DebugContext iLogBuffer)
    {
        double startPrice = OptionValuator.priceOption(start.contract);
        double endPrice = OptionValuator.priceOption(end.contract);
        double intersection = OptionValuator.priceOption(iOptionsContract);
        double startVol = start.volatility;
        double endVol = end.volatility;
        double result = Double.NaN;
        // Equal prices would divide by zero, so no estimate is made and the result box is left
        // untouched.
        if(Double.compare(startPrice, endPrice) == 0)
            return result;
        // Example: start 100 at 0.20 and end 110 at 0.30 with the target at 115 gives 0.20 + 15 *
        // 0.10 / 10 = 0.35; a target at 105 gives 0.25.
        result = startVol + ((intersection - startPrice) * (endVol - startVol)) / (endPrice - startPrice);
        // A steep extrapolation can go below zero, and a negative volatility is replaced by zero.
        if(Double.compare(result, 0.0D) < 0)
            result = 0.0D;
        // The log text is built only when logging is enabled, so disabled logging costs nothing.
        if(iLogBuffer != null && iLogBuffer.isEnabled())
        {
            String s = "extrapolate";
            // The target lies strictly between the two prices in either order for "interpolate";
            // it counts as "extrapolate" on or outside either end.
            if(Double.compare(intersection, startPrice) > 0 && Double.compare(intersection, endPrice) < 0 || Double.compare(intersection, startPrice) < 0 && Double.compare(intersection, endPrice) > 0)
                s = "interpolate";
            iLogBuffer.log((new StringBuilder()).append((new StringBuilder()).append((new StringBuilder()).append("Volatility for ").append(iOptionsContract).toString()).append(" ").toString()).append(s).append("d from ").append(start.contract).append(" and ").append(end.contract).toString());
            iLogBuffer.log("       -------------------------");
            iLogBuffer.log((new StringBuilder()).append((new StringBuilder()).append((new StringBuilder()).append((new StringBuilder()).append((new StringBuilder()).append((new StringBuilder()).append((new StringBuilder()).append((new StringBuilder()).append("       Vol(").append(iOptionsContract).toString()).append(") = ").toString()).append(s).toString()).append("( Vol(").toString()).append(start.contract).toString()).append("), Vol(").toString()).append(end.contract).toString()).append(") )").toString());
            iLogBuffer.log((new StringBuilder()).append("       Vol(").append(iOptionsContract).append(") = ").append(s).append("(").append(formatPercent(startVol)).append(", ").append(formatPercent(endVol)).append(" ) = ").append(formatPercent(result)).toString());
            iLogBuffer.log("       -------------------------");
            iLogBuffer.log("       ");
        }
        // Records both the result and the pair used, so callers can show which neighbours produced
        // it.
        if(iResultBox != null)
        {
            PairEstimate pairestimate = iResultBox.getPairEstimate();
            pairestimate.setQuote(iOptionsContract);
            pairestimate.setVolatility(result);
            pairestimate.setStartQuote(start.contract);
            pairestimate.setStartVolatility(start.volatility);
            pairestimate.setEndQuote(end.contract);
            pairestimate.setEndVolatility(end.volatility);
        }
        return result;
    }

    /**
     * Returns a map from each quote's contract to that quote, or null when the session returns no
     * list. A contract without a quote simply has no entry.
     */
    private HashMap indexByContract(ObjectListView contracts)
    {
        ObjectList bemobjectlist = new ObjectList(contracts.size());
        int lastIndex = contracts.size() - 1;
        for(int i = 0; i <= lastIndex; i++)
            bemobjectlist.add((Contract)contracts.get(i));

        // The temporary contract list is released right after the request, and the returned quote
        // list is released once copied into the map.
        ObjectList quoteList = surfaceProvider.requestQuotes(bemobjectlist.getView());
        bemobjectlist.release();
        bemobjectlist = null;
        if(quoteList == null)
        {
            return null;
        }
        HashMap map = new HashMap(quoteList.size());
        for(int i = 0; i < quoteList.size(); i++)
        {
            QuoteModel quote = (QuoteModel)quoteList.get(i);
            // Keys come from each quote's own contract, so lookups rely on the contract's equals
            // and hashCode; a second quote for the same contract replaces the first.
            map.put((ContractDetails)quote.getUnderlying(), quote);
        }
        quoteList.release();
        quoteList = null;
        return map;
    }

    /**
     * Formats as option.label( value ), with the volatility scaled by 100 and formatted with the
     * '4' code.
     */
    private String describeVolatility(ContractDetails option, String label, double vol)
    {
        return (new StringBuilder()).append((new StringBuilder()).append("").append(option).append(".").append(label).toString()).append("( ").append(PriceCodec.formatValue('4', vol * 100.0D)).append(" )").toString();
    }

    /**
     * Scales the volatility by 100 before formatting it for the log.
     */
    private String formatPercent(double vol)
    {
        return PriceCodec.formatValue('4', vol * 100D);
    }
    /**
     * Source of every quote this estimator reads; it is nulled by release.
     */
    private QuoteSession surfaceProvider;
    /**
     * Supplies the series list for a target and converts the underlying's price through
     * parseStrike; it is nulled by release.
     */
    private OptionsMonitor marketData;
}
