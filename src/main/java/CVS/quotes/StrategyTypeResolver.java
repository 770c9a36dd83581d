/*
 * Classifies a multi-leg request by the sides, quantities and contracts of its legs and returns a
 * StrategyType, or null when nothing fits. toGenericStrategy builds a signed ratio code from leg
 * sides and quantities and looks it up with StrategyType.forCode. toStrategyType picks a group of
 * predicates by leg count (2, 3, 4 or 8) and returns the type of the first predicate that accepts
 * the legs, so the order of the checks decides between overlapping shapes. Every predicate reads
 * legs at fixed positions and relies on shared helpers for side and quantity, option versus plain
 * contract, instrument equality, expiry order from year and month codes, the getTimestamp value
 * used as the strike, and the option root. Each predicate catches any Throwable, reports it and
 * answers false, so a lookup failure in one check lets the chain move on to the next.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;
import CVS.contract.Security;
import CVS.contract.StrategyType;
import CVS.contract.YearCode;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 * Has no fields of its own. A result depends only on the request passed in and on the lookups made
 * through ContractFactory and ServerAPI, so one instance can classify any number of requests in
 * turn.
 */
class StrategyTypeResolver extends LifecycleObject {
    public StrategyTypeResolver() {
    }

    @Override
    public void release() {
        // Returns early once isReleased2 reports true, so super.release runs only while that check
        // is false.
        if (isReleased2())
            return;
        super.release();
    }

    /**
     * Produces a type from the ratio pattern alone; leg contracts, expiries and strikes are not
     * read. Null input gives null. Any Throwable is reported and also gives null.
     */
    public StrategyType toGenericStrategy(UdsRequest strategy) {
        if (strategy == null)
            return null;
        try {
            // Ratio code from the legs: each quantity, '+' before further buys, '-' before sells
            StringBuilder builder = StringBuilderPool.borrow();
            ObjectListView<UdsEntry> legs = strategy.getSnapshot();
            for (int i = 0; i < legs.size(); i++) {
                UdsEntry leg = legs.get(i);
                // Worked example: BUY 1, SELL 2, BUY 1 yields "1-2+1". SELL 1, BUY 1 yields
                // "-1+1". A buy in the first position carries no sign, so BUY 3 alone yields "3".
                if (leg.getSide() == Side2.BUY) {
                    if (i > 0) {
                        builder.append('+');
                    }
                } else {
                    builder.append('-');
                }
                builder.append(leg.getQuantity());
            }
            // The string is taken before the builder goes back to the pool, because the pooled
            // builder may be handed to another caller after recycle.
            String code = builder.toString();
            StringBuilderPool.recycle(builder);
            // Whatever forCode returns for the code, including null for a pattern it does not
            // know, is passed straight to the caller.
            StrategyType strategyType = StrategyType.forCode(code);
            return strategyType;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "convert UDS to generic strategy type");
        }
        return null;
    }

    /**
     * Needs the legs in a fixed order: each predicate checks side, quantity and contract at set
     * positions, so the same legs listed in another order can match a different type or none. Null
     * input gives null.
     */
    public StrategyType toStrategyType(UdsRequest strategy) {
        if (strategy == null)
            return null;
        try {
            ObjectListView<UdsEntry> legs = strategy.getSnapshot();
            // Two-leg checks run in a fixed order and the first true one wins. Most pairs exclude
            // each other through side, option-versus-plain, strike or expiry rules. One pair
            // depends on the order, and a note further down covers it.
            if (legs.size() == 2) {
                UdsEntry leg1 = legs.first();
                UdsEntry leg2 = legs.last();
                // HORIZONTAL_HO and DIAGONAL differ only in strike: HO needs equal strikes and DG
                // unequal ones, so at most one of them can accept a given pair.
                if (isHoStrategy(leg1, leg2))
                    return StrategyType.HORIZONTAL_HO;
                if (isVtStrategy(leg1, leg2))
                    return StrategyType.VERTICAL;
                if (isDgStrategy(leg1, leg2))
                    return StrategyType.DIAGONAL;
                if (isStStrategy(leg1, leg2))
                    return StrategyType.STRADDLE;
                if (isSgStrategy(leg1, leg2))
                    return StrategyType.STRANGLE;
                // The STRANGLE and GUT checks are mirror images on strike order, so two bought
                // options of different types and different strikes match exactly one of them.
                if (isSgStrategyAlt(leg1, leg2))
                    return StrategyType.GUT;
                if (isRrStrategy(leg1, leg2))
                    return StrategyType.RISK_REVERSAL;
                if (is12Strategy(leg1, leg2))
                    return StrategyType.RATIO_1X2;
                if (is13Strategy(leg1, leg2))
                    return StrategyType.RATIO_1X3;
                if (is23Strategy(leg1, leg2))
                    return StrategyType.RATIO_2X3;
                // The reduced-tick check has to come before INTER_COMMODITY_SPREAD. The
                // inter-commodity check accepts any two plain contracts on different instruments,
                // so placed first it would also take every pair that the reduced-tick check is
                // meant to catch.
                if (isRiStrategy(leg1, leg2))
                    return StrategyType.REDUCED_TICK_INTER_COMMODITY_SPREAD;
                if (isIsStrategy(leg1, leg2))
                    return StrategyType.INTER_COMMODITY_SPREAD;
                if (isSdStrategy(leg1, leg2))
                    return StrategyType.FUTURE_CALENDAR_SPREAD;
                if (isEqStrategy(leg1, leg2))
                    return StrategyType.EQUITY_CALENDAR;
                if (isRtStrategy(leg1, leg2))
                    return StrategyType.REDUCED_TICK;
                if (isSpStrategy(leg1, leg2))
                    return StrategyType.SPREAD_CALENDAR;
                if (isDbStrategy(leg1, leg2))
                    return StrategyType.DOUBLE;
                // No two-leg predicate accepted the pair.
                return null;
            } else if (legs.size() == 3) {
                UdsEntry leg1 = legs.get(0);
                UdsEntry leg2 = legs.get(1);
                UdsEntry leg3 = legs.get(2);
                if (isBfStrategy(leg1, leg2, leg3))
                    return StrategyType.BUTTERFLY_BF;
                if (isBoStrategy(leg1, leg2, leg3))
                    return StrategyType.BUTTERFLY_BO;
                if (isXtStrategy(leg1, leg2, leg3))
                    return StrategyType.XMAS_TREE;
                if (is3wStrategy(leg1, leg2, leg3))
                    return StrategyType.THREE_WAY;
                if (is3cStrategy(leg1, leg2, leg3))
                    return StrategyType.THREE_WAY_STRADDLE_VS_CALL;
                if (is3pStrategy(leg1, leg2, leg3))
                    return StrategyType.THREE_WAY_STRADDLE_VS_PUT;
                if (isSiStrategy(leg1, leg2, leg3))
                    return StrategyType.SOYBEAN_INTER_COMMODITY;
                return null;
            } else if (legs.size() == 4) {
                UdsEntry leg1 = legs.get(0);
                UdsEntry leg2 = legs.get(1);
                UdsEntry leg3 = legs.get(2);
                UdsEntry leg4 = legs.get(3);
                if (isCfStrategy(leg1, leg2, leg3, leg4))
                    return StrategyType.CONDOR_CF;
                if (isCoStrategy(leg1, leg2, leg3, leg4))
                    return StrategyType.CONDOR_CO;
                if (isBxStrategy(leg1, leg2, leg3, leg4))
                    return StrategyType.BOX;
                if (isHsStrategy(leg1, leg2, leg3, leg4))
                    return StrategyType.HORIZONTAL_STRADDLE;
                if (isIbStrategy(leg1, leg2, leg3, leg4))
                    return StrategyType.IRON_BUTTERFLY;
                if (isIcStrategy(leg1, leg2, leg3, leg4))
                    return StrategyType.IRON_CONDOR;
                if (isSrStrategy(leg1, leg2, leg3, leg4))
                    return StrategyType.STRIP;
                if (isIcStrategyAlt(leg1, leg2, leg3, leg4))
                    return StrategyType.JELLY_ROLL;
                return null;
            } else if (legs.size() == 8) {
                if (isSsStrategy(legs.get(0), legs.get(1), legs.get(2), legs.get(3), legs.get(4), legs.get(5),
                        legs.get(6), legs.get(7)))
                    return StrategyType.STRADDLE_STRIPS;
                return null;
            } else {
                return null;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "convert UDS to strategy type");
        }
        return null;
    }

    /**
     * Compares option types by identity on the enum. A null details argument would throw, which
     * the calling predicate catches.
     */
    private boolean isCallOption(ContractDetails details) {
        return details.getOptionType() == OptionType.CALL;
    }

    private boolean isPutOption(ContractDetails details) {
        return details.getOptionType() == OptionType.PUT;
    }

    /**
     * Uses equals on the getInstrument values to decide whether two contracts share an underlying.
     * A null contract answers false instead of throwing.
     */
    private boolean hasSameUnderlying(Contract contract1, Contract contract2) {
        if (contract1 == null || contract2 == null)
            return false;
        if (contract1.getInstrument().equals(contract2.getInstrument()))
            return true;
        else
            return false;
    }

    private boolean hasSameProximity(Contract contract1, Contract contract2) {
        return compareProximity(contract1, contract2) == DistanceRelation.SAME;
    }

    /**
     * Orders contract1 against contract2 by year code first and month code second. Example: year
     * 2024 against 2025 gives CLOSER. Equal years with month 3 against 6 give CLOSER, and 6
     * against 3 give FARTHER. Equal year and month give SAME. Returns null when the needed codes
     * are missing.
     */
    private DistanceRelation compareProximity(Contract contract1, Contract contract2) {
        YearCode year1 = contract1.getSettings();
        YearCode year2 = contract2.getSettings();
        if (year1 == null || year2 == null)
            return null;
        // Years are compared before months are read. Two contracts in different years are
        // therefore ordered even when a month code is missing, and null comes back for missing
        // months only when the years are equal.
        if (year1.getYear() < year2.getYear())
            return DistanceRelation.CLOSER;
        else if (year1.getYear() > year2.getYear())
            return DistanceRelation.FARTHER;
        FutureMonthCode month1 = contract1.getPricing();
        FutureMonthCode month2 = contract2.getPricing();
        if (month1 == null || month2 == null)
            return null;
        if (month1.getMonthNumber() < month2.getMonthNumber())
            return DistanceRelation.CLOSER;
        else if (month1.getMonthNumber() > month2.getMonthNumber())
            return DistanceRelation.FARTHER;
        else
            return DistanceRelation.SAME;
    }

    /**
     * Checks that both contracts carry both a month code and a year code. The predicates that call
     * it first can treat a false hasSameProximity as a definite difference in expiry, not a
     * missing code.
     */
    private boolean bothHaveExpiry(Contract contract1, Contract contract2) {
        FutureMonthCode month1 = contract1.getPricing();
        FutureMonthCode month2 = contract2.getPricing();
        if (month1 == null || month2 == null)
            return false;
        YearCode year1 = contract1.getSettings();
        YearCode year2 = contract2.getSettings();
        if (year1 == null || year2 == null)
            return false;
        return true;
    }

    /**
     * Orders two options by getTimestamp, the value every predicate here uses as the strike. LOWER
     * means details1 is below details2.
     */
    private ComparisonResult compareStrikes(ContractDetails details1, ContractDetails details2) {
        if (details1.getTimestamp() == details2.getTimestamp())
            return ComparisonResult.SAME;
        else if (details1.getTimestamp() < details2.getTimestamp())
            return ComparisonResult.LOWER;
        else
            return ComparisonResult.HIGHER;
    }

    /**
     * Signed difference details1 minus details2. Callers pass the larger value first so the result
     * is positive. Example: values 110 and 100 give 10.
     */
    private long strikeDistance(ContractDetails details1, ContractDetails details2) {
        return details1.getTimestamp() - details2.getTimestamp();
    }

    private boolean hasSameStrike(ContractDetails details1, ContractDetails details2) {
        if (details1.getTimestamp() != details2.getTimestamp())
            return false;
        return true;
    }

    private boolean hasSameOptionType(ContractDetails details1, ContractDetails details2) {
        if (details1.getOptionType() != details2.getOptionType())
            return false;
        return true;
    }

    /**
     * Answers null for anything ContractFactory does not treat as an option. Predicates use that
     * null to tell plain contracts from options: some require all nulls, others require none.
     */
    private ContractDetails toOption(Contract contract) {
        ContractFactory factory = ContractFactory.getInstance();
        if (!factory.isOption(contract))
            return null;
        return factory.asOption(contract);
    }

    /**
     * Both side and quantity must match exactly. A leg of quantity 2 fails a check for 1, and the
     * reverse holds too.
     */
    private boolean isLegOf(UdsEntry leg, Side2 side, int quantity) {
        if (leg.getSide() != side || leg.getQuantity() != quantity)
            return false;
        return true;
    }

    /**
     * Both contracts must be ContractDetails instances; otherwise the answer is false before any
     * lookup. The option root comes from getSettlement.
     */
    private boolean hasSameOptionUnderlying(Contract contract1, Contract contract2) {
        if (!(contract1 instanceof ContractDetails) || !(contract2 instanceof ContractDetails))
            return false;
        ContractDetails option1 = (ContractDetails)contract1;
        ContractDetails option2 = (ContractDetails)contract2;
        OptionRoot root1 = option1.getSettlement();
        OptionRoot root2 = option2.getSettlement();
        // The chain cache is fetched before the roots are checked, so this lookup runs even when
        // both roots are already present.
        OptionChainCache chainCache = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper();
        // A missing root is filled from the chain option that the cache resolves for the contract.
        // The result is cast to ContractDetails. Any exception from this path reaches the calling
        // predicate's catch, which reports it and returns false.
        if (root1 == null)
            root1 = ((ContractDetails)chainCache.resolveToChainOption(contract1)).getSettlement();
        if (root2 == null)
            root2 = ((ContractDetails)chainCache.resolveToChainOption(contract2)).getSettlement();
        // Two missing roots count as a match; a single missing root does not.
        if (root1 == null && root2 == null)
            return true;
        else if (root1 == null || root2 == null)
            return false;
        return root1.equals(root2);
    }

    /**
     * DIAGONAL: buy one option and sell one option with the same instrument, root and option type,
     * with different expiries and different strikes. The bought leg has to expire later.
     */
    private boolean isDgStrategy(UdsEntry leg1, UdsEntry leg2) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.SELL, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            if (!hasSameUnderlying(contract1, contract2))
                return false;
            if (!bothHaveExpiry(contract1, contract2))
                return false;
            // bothHaveExpiry has already passed, so a false hasSameProximity here means the
            // expiries really differ.
            if (hasSameProximity(contract1, contract2))
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2))
                return false;
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            if (details1 == null || details2 == null)
                return false;
            if (hasSameStrike(details1, details2))
                return false;
            if (!hasSameOptionType(details1, details2))
                return false;
            // FARTHER means contract1 has the later year, or the later month within the same year.
            // Example: bought leg in year 2025 and sold leg in 2024 passes; the reverse fails.
            return compareProximity(contract1, contract2) == DistanceRelation.FARTHER;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [DG] strategy");
        }
        return false;
    }

    /**
     * HORIZONTAL_HO: follows the same rules as the diagonal check, except that the two strikes
     * must be equal. The bought leg still has to expire later.
     */
    private boolean isHoStrategy(UdsEntry leg1, UdsEntry leg2) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.SELL, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            if (!hasSameUnderlying(contract1, contract2))
                return false;
            if (!bothHaveExpiry(contract1, contract2))
                return false;
            if (hasSameProximity(contract1, contract2))
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2))
                return false;
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            if (details1 == null || details2 == null)
                return false;
            if (!hasSameStrike(details1, details2))
                return false;
            if (!hasSameOptionType(details1, details2))
                return false;
            return compareProximity(contract1, contract2) == DistanceRelation.FARTHER;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [HO] strategy");
        }
        return false;
    }

    /**
     * VERTICAL: buy one option and sell one option with the same instrument, expiry, root and
     * option type, at different strikes.
     */
    private boolean isVtStrategy(UdsEntry leg1, UdsEntry leg2) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.SELL, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            if (!hasSameUnderlying(contract1, contract2))
                return false;
            if (!bothHaveExpiry(contract1, contract2))
                return false;
            if (!hasSameProximity(contract1, contract2))
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2))
                return false;
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            if (details1 == null || details2 == null)
                return false;
            if (hasSameStrike(details1, details2))
                return false;
            if (!hasSameOptionType(details1, details2))
                return false;
            boolean result;
            // For calls the bought strike must be the lower one, for example buy 100 and sell 110.
            // For puts it must be the higher one, for example buy 110 and sell 100.
            if (isCallOption(details1))
                result = compareStrikes(details1, details2) == ComparisonResult.LOWER;
            else
                result = compareStrikes(details1, details2) == ComparisonResult.HIGHER;
            return result;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [VT] strategy");
        }
        return false;
    }

    /**
     * STRADDLE: two bought options with the same instrument, expiry, root and strike, whose option
     * types differ. The legs may be a call and a put in either order.
     */
    private boolean isStStrategy(UdsEntry leg1, UdsEntry leg2) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.BUY, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            if (!hasSameUnderlying(contract1, contract2))
                return false;
            if (!bothHaveExpiry(contract1, contract2))
                return false;
            if (!hasSameProximity(contract1, contract2))
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2))
                return false;
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            if (details1 == null || details2 == null)
                return false;
            if (!hasSameStrike(details1, details2))
                return false;
            // The result is the opposite of the type test: unequal option types answer true.
            if (!hasSameOptionType(details1, details2))
                return true;
            else
                return false;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [ST] strategy");
        }
        return false;
    }

    /**
     * STRANGLE: two bought options with the same instrument, expiry and root, with different
     * strikes and different option types.
     */
    private boolean isSgStrategy(UdsEntry leg1, UdsEntry leg2) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.BUY, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            if (!hasSameUnderlying(contract1, contract2))
                return false;
            if (!bothHaveExpiry(contract1, contract2))
                return false;
            if (!hasSameProximity(contract1, contract2))
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2))
                return false;
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            if (details1 == null || details2 == null)
                return false;
            if (hasSameStrike(details1, details2))
                return false;
            if (hasSameOptionType(details1, details2))
                return false;
            boolean result;
            // The call strike must sit above the put strike whichever leg comes first. Example:
            // call 110 first and put 100 second passes, and so does put 100 first with call 110
            // second.
            if (isCallOption(details1))
                result = compareStrikes(details1, details2) == ComparisonResult.HIGHER;
            else
                result = compareStrikes(details1, details2) == ComparisonResult.LOWER;
            return result;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [SG] strategy");
        }
        return false;
    }

    /**
     * Used for GUT. It has the same prerequisites as the strangle check but the opposite strike
     * order, so the call strike must sit below the put strike. Example: call 100 with put 110
     * passes.
     */
    private boolean isSgStrategyAlt(UdsEntry leg1, UdsEntry leg2) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.BUY, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            if (!hasSameUnderlying(contract1, contract2))
                return false;
            if (!bothHaveExpiry(contract1, contract2))
                return false;
            if (!hasSameProximity(contract1, contract2))
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2))
                return false;
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            if (details1 == null || details2 == null)
                return false;
            if (hasSameStrike(details1, details2))
                return false;
            if (hasSameOptionType(details1, details2))
                return false;
            boolean result;
            // Compares the raw getTimestamp values directly. For these legs that gives the same
            // outcome as compareStrikes LOWER for a leading call and HIGHER for a leading put.
            if (details1.getOptionType() == OptionType.CALL)
                result = details1.getTimestamp() < details2.getTimestamp();
            else
                result = details1.getTimestamp() > details2.getTimestamp();
            return result;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [SG] strategy");
        }
        return false;
    }

    /**
     * RISK_REVERSAL: buy a call and sell a put, in that order, with the same instrument, expiry
     * and root. This check does not compare option types for equality; it tests each leg's type
     * directly.
     */
    private boolean isRrStrategy(UdsEntry leg1, UdsEntry leg2) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.SELL, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            if (!hasSameUnderlying(contract1, contract2))
                return false;
            if (!bothHaveExpiry(contract1, contract2))
                return false;
            if (!hasSameProximity(contract1, contract2))
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2))
                return false;
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            if (details1 == null || details2 == null)
                return false;
            if (!isCallOption(details1) || !isPutOption(details2))
                return false;
            // The call strike must be at or above the put strike. Example: call 100 and put 100
            // pass, call 105 and put 100 pass, call 95 and put 100 fail.
            return compareStrikes(details1, details2) != ComparisonResult.LOWER;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [RR] strategy");
        }
        return false;
    }

    /**
     * RATIO_1X2: buy 1 and sell 2 of the same option type, with the same instrument, expiry and
     * root.
     */
    private boolean is12Strategy(UdsEntry leg1, UdsEntry leg2) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.SELL, 2))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            if (!hasSameUnderlying(contract1, contract2))
                return false;
            if (!bothHaveExpiry(contract1, contract2))
                return false;
            if (!hasSameProximity(contract1, contract2))
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2))
                return false;
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            if (details1 == null || details2 == null)
                return false;
            if (!hasSameOptionType(details1, details2))
                return false;
            // Equal strikes fail in both branches because neither LOWER nor HIGHER holds. A call
            // needs the bought strike lower, for example buy 100 and sell 2 at 110. A put needs it
            // higher.
            if (isCallOption(details1))
                if (compareStrikes(details1, details2) != ComparisonResult.LOWER)
                    return false;
                else
                    return true;
            else if (compareStrikes(details1, details2) != ComparisonResult.HIGHER)
                return false;
            else
                return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [12] strategy");
        }
        return false;
    }

    /**
     * RATIO_1X3: the same rules as the 1x2 check with quantities 1 bought and 3 sold. The quantity
     * alone tells the two apart.
     */
    private boolean is13Strategy(UdsEntry leg1, UdsEntry leg2) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.SELL, 3))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            if (!hasSameUnderlying(contract1, contract2))
                return false;
            if (!bothHaveExpiry(contract1, contract2))
                return false;
            if (!hasSameProximity(contract1, contract2))
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2))
                return false;
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            if (details1 == null || details2 == null)
                return false;
            if (!hasSameOptionType(details1, details2))
                return false;
            if (isCallOption(details1))
                if (compareStrikes(details1, details2) != ComparisonResult.LOWER)
                    return false;
                else
                    return true;
            else if (compareStrikes(details1, details2) != ComparisonResult.HIGHER)
                return false;
            else
                return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [13] strategy");
        }
        return false;
    }

    /**
     * RATIO_2X3: the same strike and type rules as the other ratio checks, with 2 bought and 3
     * sold.
     */
    private boolean is23Strategy(UdsEntry leg1, UdsEntry leg2) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 2))
                return false;
            if (!isLegOf(leg2, Side2.SELL, 3))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            if (!hasSameUnderlying(contract1, contract2))
                return false;
            if (!bothHaveExpiry(contract1, contract2))
                return false;
            if (!hasSameProximity(contract1, contract2))
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2))
                return false;
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            if (details1 == null || details2 == null)
                return false;
            if (!hasSameOptionType(details1, details2))
                return false;
            if (isCallOption(details1))
                if (compareStrikes(details1, details2) != ComparisonResult.LOWER)
                    return false;
                else
                    return true;
            else if (compareStrikes(details1, details2) != ComparisonResult.HIGHER)
                return false;
            else
                return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [23] strategy");
        }
        return false;
    }

    /**
     * INTER_COMMODITY_SPREAD: buy one and sell one plain contract whose instruments differ. Expiry
     * and instrument class are not looked at.
     */
    private boolean isIsStrategy(UdsEntry leg1, UdsEntry leg2) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.SELL, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            // Rejects the pair if either leg is an option, so both must be plain contracts.
            if (details1 != null || details2 != null)
                return false;
            // The answer is the inverse of hasSameUnderlying: different instruments answer true.
            if (!hasSameUnderlying(contract1, contract2))
                return true;
            else
                return false;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [IS] strategy");
        }
        return false;
    }

    /**
     * Exact, case-sensitive match of the exchange code. A null exchange code throws, and the
     * calling predicate catches it.
     */
    private boolean isCurrencyClass(Security security) {
        return security.getExchangeCode().equals("Currencies");
    }

    /**
     * Same underlying, non-options, currency class, and the bought leg must expire later. Equal or
     * missing expiries fail.
     */
    private boolean isSdStrategy(UdsEntry leg1, UdsEntry leg2) {
        // Legs must be a bought 1 and a sold 1. Any other ratio falls through to the later checks
        // in the chain.
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.SELL, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            if (details1 != null || details2 != null)
                return false;
            if (!hasSameUnderlying(contract1, contract2))
                return false;
            // Only the first leg's instrument is read for the class. The second leg already has an
            // equal instrument from the check above.
            if (!isCurrencyClass(contract1.getInstrument()))
                return false;
            // A missing year, or a missing month in an equal year, makes compareProximity return
            // null, and the check then fails.
            return compareProximity(contract1, contract2) == DistanceRelation.FARTHER;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [SD] strategy");
        }
        return false;
    }

    /**
     * Exact, case-sensitive match against a fixed exchange code, used for the index class.
     */
    private boolean isIndexClass(Security security) {
        return security.getExchangeCode().equals("Indices");
    }

    /**
     * EQUITY_CALENDAR: the sold leg comes first and the bought leg second, on two plain contracts
     * sharing an index-class instrument.
     */
    private boolean isEqStrategy(UdsEntry leg1, UdsEntry leg2) {
        try {
            if (!isLegOf(leg1, Side2.SELL, 1))
                return false;
            if (!isLegOf(leg2, Side2.BUY, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            if (details1 != null || details2 != null)
                return false;
            if (!hasSameUnderlying(contract1, contract2))
                return false;
            if (!isIndexClass(contract1.getInstrument()))
                return false;
            // The sold leg must expire first. Example: sold leg month 3 and bought leg month 6 in
            // the same year pass; equal expiries fail.
            return compareProximity(contract1, contract2) == DistanceRelation.CLOSER;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [EQ] strategy");
        }
        return false;
    }

    /**
     * Checks getNameShort against a fixed list of fourteen codes with exact, case-sensitive
     * equality. A null short name throws, and the caller catches it.
     */
    private boolean isEnergyCode(Security security) {
        final String code = security.getNameShort();
        if (!code.equals("EGC") && !code.equals("ESI") && !code.equals("ENG") && !code.equals("HP")
                && !code.equals("NPG") && !code.equals("B25U") && !code.equals("B30U") && !code.equals("B35U")
                && !code.equals("B40U") && !code.equals("B45U") && !code.equals("B50U") && !code.equals("B55U")
                && !code.equals("B60U") && !code.equals("B65U"))
            return false;
        return true;
    }

    /**
     * REDUCED_TICK_INTER_COMMODITY_SPREAD: buy one and sell one plain contract on different
     * instruments that share an expiry, where the first leg's short name is in the energy list.
     */
    private boolean isRiStrategy(UdsEntry leg1, UdsEntry leg2) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.SELL, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            if (details1 != null || details2 != null)
                return false;
            if (hasSameUnderlying(contract1, contract2))
                return false;
            // A missing code on either side makes compareProximity return null, so
            // hasSameProximity is false and the pair is rejected.
            if (!hasSameProximity(contract1, contract2))
                return false;
            // Only the bought leg's short name is tested; the sold leg may carry any code.
            if (isEnergyCode(contract1.getInstrument()))
                return true;
            else
                return false;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [RI] strategy");
        }
        return false;
    }

    /**
     * Checks getNameShort against a fixed list of six codes with exact, case-sensitive equality.
     */
    private boolean isTreasuryCode(Security security) {
        final String code = security.getNameShort();
        if (!code.equals("ZB") && !code.equals("ZN") && !code.equals("SA") && !code.equals("SR")
                && !code.equals("I3") && !code.equals("SI"))
            return false;
        return true;
    }

    /**
     * REDUCED_TICK: buy one and sell one plain contract on the same instrument whose short name is
     * in the treasury list, with expiries that are not the same.
     */
    private boolean isRtStrategy(UdsEntry leg1, UdsEntry leg2) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.SELL, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            if (details1 != null || details2 != null)
                return false;
            if (!hasSameUnderlying(contract1, contract2))
                return false;
            // A false hasSameProximity also covers a null compareProximity result, so missing year
            // or month codes do not block this check. The expiries can also differ in either
            // direction.
            if (hasSameProximity(contract1, contract2))
                return false;
            if (isTreasuryCode(contract1.getInstrument()))
                return true;
            else
                return false;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [RT] strategy");
        }
        return false;
    }

    /**
     * Mixes two tests: the currency and index checks read the exchange code, while the treasury
     * check reads the short name.
     */
    private boolean isEquityCode(Security security) {
        if (isCurrencyClass(security))
            return false;
        if (isIndexClass(security))
            return false;
        if (isTreasuryCode(security))
            return false;
        // anything that is not a currency, an index or a treasury code counts as equity
        return true;
    }

    /**
     * SPREAD_CALENDAR: buy one and sell one plain contract on the same instrument that passes
     * isEquityCode.
     */
    private boolean isSpStrategy(UdsEntry leg1, UdsEntry leg2) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.SELL, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            if (details1 != null || details2 != null)
                return false;
            if (!hasSameUnderlying(contract1, contract2))
                return false;
            if (!isEquityCode(contract1.getInstrument()))
                return false;
            // The bought leg must expire first, the reverse of the currency spread check. Example:
            // bought month 3 and sold month 6 in the same year pass.
            return compareProximity(contract1, contract2) == DistanceRelation.CLOSER;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [SP] strategy");
        }
        return false;
    }

    /**
     * BUTTERFLY_BF: plain contracts bought 1, sold 2, bought 1 on one instrument. No strikes are
     * involved; the shape is built from expiries alone.
     */
    private boolean isBfStrategy(UdsEntry leg1, UdsEntry leg2, UdsEntry leg3) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.SELL, 2))
                return false;
            if (!isLegOf(leg3, Side2.BUY, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            Contract contract3 = leg3.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            ContractDetails details3 = toOption(contract3);
            if (details1 != null || details2 != null || details3 != null)
                return false;
            if (!hasSameUnderlying(contract1, contract2))
                return false;
            if (!hasSameUnderlying(contract2, contract3))
                return false;
            // Each leg must expire strictly before the next. Example: months 3, 6 and 9 of one
            // year pass. Months 3, 6 and 6 fail, and so do 3, 9 and 6.
            if (compareProximity(contract1, contract2) != DistanceRelation.CLOSER)
                return false;
            if (compareProximity(contract2, contract3) != DistanceRelation.CLOSER)
                return false;
            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [BF] strategy");
        }
        return false;
    }

    /**
     * BUTTERFLY_BO: options bought 1, sold 2, bought 1 with the same instrument, expiry and option
     * type and three distinct strikes spaced evenly.
     */
    private boolean isBoStrategy(UdsEntry leg1, UdsEntry leg2, UdsEntry leg3) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.SELL, 2))
                return false;
            if (!isLegOf(leg3, Side2.BUY, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            Contract contract3 = leg3.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            ContractDetails details3 = toOption(contract3);
            if (details1 == null || details2 == null || details3 == null)
                return false;
            if (!hasSameUnderlying(contract1, contract2) || !hasSameUnderlying(contract2, contract3))
                return false;
            if (!hasSameProximity(contract1, contract2) || !hasSameProximity(contract2, contract3))
                return false;
            if (!hasSameOptionType(details1, details2) || !hasSameOptionType(details2, details3))
                return false;
            if (hasSameStrike(details1, details2) || hasSameStrike(details1, details3) || hasSameStrike(details2, details3))
                return false;
            if (isCallOption(details1)) {
                if (compareStrikes(details1, details2) != ComparisonResult.LOWER || compareStrikes(details2, details3) != ComparisonResult.LOWER)
                    return false;
                // Call strikes have to rise with equal gaps. Example: 100, 110, 120 gives gaps 10
                // and 10 and passes; 100, 110, 125 gives 10 and 15 and fails. The put branch needs
                // falling strikes with equal gaps.
                if (strikeDistance(details2, details1) != strikeDistance(details3, details2))
                    return false;
                return true;
            } else {
                if (compareStrikes(details1, details2) != ComparisonResult.HIGHER || compareStrikes(details2, details3) != ComparisonResult.HIGHER)
                    return false;
                if (strikeDistance(details1, details2) != strikeDistance(details2, details3))
                    return false;
                return true;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [BO] strategy");
        }
        return false;
    }

    /**
     * CONDOR_CF: plain contracts on one instrument bought 1, sold 1, sold 1, bought 1, with each
     * leg expiring strictly after the one before it. Example: months 3, 6, 9 and 12 of one year.
     */
    private boolean isCfStrategy(UdsEntry leg1, UdsEntry leg2, UdsEntry leg3, UdsEntry leg4) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.SELL, 1))
                return false;
            if (!isLegOf(leg3, Side2.SELL, 1))
                return false;
            if (!isLegOf(leg4, Side2.BUY, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            Contract contract3 = leg3.getInstrument();
            Contract contract4 = leg4.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            ContractDetails details3 = toOption(contract3);
            ContractDetails details4 = toOption(contract4);
            if (details1 != null || details2 != null || details3 != null || details4 != null)
                return false;
            if (!hasSameUnderlying(contract1, contract2) || !hasSameUnderlying(contract2, contract3) ||
                    !hasSameUnderlying(contract3, contract4))
                return false;
            if (compareProximity(contract1, contract2) != DistanceRelation.CLOSER ||
                    compareProximity(contract2, contract3) != DistanceRelation.CLOSER ||
                    compareProximity(contract3, contract4) != DistanceRelation.CLOSER)
                return false;
            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [CF] strategy");
        }
        return false;
    }

    /**
     * CONDOR_CO: four options with the same instrument, expiry and type, in the side order buy,
     * sell, sell, buy, with four strikes at equal gaps.
     */
    private boolean isCoStrategy(UdsEntry leg1, UdsEntry leg2, UdsEntry leg3, UdsEntry leg4) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.SELL, 1))
                return false;
            if (!isLegOf(leg3, Side2.SELL, 1))
                return false;
            if (!isLegOf(leg4, Side2.BUY, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            Contract contract3 = leg3.getInstrument();
            Contract contract4 = leg4.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            ContractDetails details3 = toOption(contract3);
            ContractDetails details4 = toOption(contract4);
            if (details1 == null || details2 == null || details3 == null || details4 == null)
                return false;
            if (!hasSameUnderlying(contract1, contract2) || !hasSameUnderlying(contract2, contract3) ||
                    !hasSameUnderlying(contract3, contract4))
                return false;
            if (!hasSameProximity(contract1, contract2) || !hasSameProximity(contract2, contract3) ||
                    !hasSameProximity(contract3, contract4))
                return false;
            if (!hasSameOptionType(details1, details2) || !hasSameOptionType(details2, details3) ||
                    !hasSameOptionType(details3, details4))
                return false;
            // Calls need strictly rising strikes and puts strictly falling ones. Because of that
            // ordering, all three gaps are positive before they are compared.
            if (isCallOption(details1)) {
                if (compareStrikes(details1, details2) != ComparisonResult.LOWER ||
                        compareStrikes(details2, details3) != ComparisonResult.LOWER ||
                        compareStrikes(details3, details4) != ComparisonResult.LOWER)
                    return false;
                // Example for calls: 100, 105, 110, 115 give gaps 5, 5, 5 and pass; 100, 105, 110,
                // 120 give 5, 5, 10 and fail.
                long distance1 = strikeDistance(details2, details1);
                long distance2 = strikeDistance(details3, details2);
                long distance3 = strikeDistance(details4, details3);
                return distance1 == distance2 && distance2 == distance3;
            } else {
                if (compareStrikes(details1, details2) != ComparisonResult.HIGHER ||
                        compareStrikes(details2, details3) != ComparisonResult.HIGHER ||
                        compareStrikes(details3, details4) != ComparisonResult.HIGHER)
                    return false;
                long distance1 = strikeDistance(details1, details2);
                long distance2 = strikeDistance(details2, details3);
                long distance3 = strikeDistance(details3, details4);
                return distance1 == distance2 && distance2 == distance3;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [CO] strategy");
        }
        return false;
    }

    /**
     * BOX: four options with the same instrument, expiry and root, in the side order buy, sell,
     * buy, sell.
     */
    private boolean isBxStrategy(UdsEntry leg1, UdsEntry leg2, UdsEntry leg3, UdsEntry leg4) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.SELL, 1))
                return false;
            if (!isLegOf(leg3, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg4, Side2.SELL, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            Contract contract3 = leg3.getInstrument();
            Contract contract4 = leg4.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            ContractDetails details3 = toOption(contract3);
            ContractDetails details4 = toOption(contract4);
            if (details1 == null || details2 == null || details3 == null || details4 == null)
                return false;
            if (!hasSameUnderlying(contract1, contract2) || !hasSameUnderlying(contract2, contract3) ||
                    !hasSameUnderlying(contract3, contract4))
                return false;
            if (!hasSameProximity(contract1, contract2) || !hasSameProximity(contract2, contract3) ||
                    !hasSameProximity(contract3, contract4))
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2) || !hasSameOptionUnderlying(contract2, contract3) ||
                    !hasSameOptionUnderlying(contract3, contract4))
                return false;
            // The types must run call, put, put, call. Legs 1 and 2 share one strike, and legs 3
            // and 4 share another that must be higher. Example: buy call 100, sell put 100, buy
            // put 110, sell call 110.
            if (!isCallOption(details1) || !isPutOption(details2) || !isPutOption(details3) || !isCallOption(details4))
                return false;
            if (!hasSameStrike(details1, details2) || !hasSameStrike(details3, details4))
                return false;
            if (compareStrikes(details1, details3) != ComparisonResult.LOWER)
                return false;
            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [BX] strategy");
        }
        return false;
    }

    /**
     * DOUBLE: two bought options with the same instrument, expiry, root and type. For calls the
     * first strike must be lower, and for puts higher. Sitting last in the two-leg chain, it is
     * reached only after the other two-leg checks have failed.
     */
    private boolean isDbStrategy(UdsEntry leg1, UdsEntry leg2) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.BUY, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            if (details1 == null || details2 == null)
                return false;
            if (!hasSameUnderlying(contract1, contract2))
                return false;
            if (!hasSameProximity(contract1, contract2))
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2))
                return false;
            if (!hasSameOptionType(details1, details2))
                return false;
            if (isCallOption(details1))
                if (compareStrikes(details1, details2) != ComparisonResult.LOWER)
                    return false;
                else
                    return true;
            else if (compareStrikes(details1, details2) != ComparisonResult.HIGHER)
                return false;
            else
                return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [DB] strategy");
        }
        return false;
    }

    /**
     * HORIZONTAL_STRADDLE: buy a call and a put, then sell a call and a put, all on the same
     * instrument.
     */
    private boolean isHsStrategy(UdsEntry leg1, UdsEntry leg2, UdsEntry leg3, UdsEntry leg4) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg3, Side2.SELL, 1))
                return false;
            if (!isLegOf(leg4, Side2.SELL, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            Contract contract3 = leg3.getInstrument();
            Contract contract4 = leg4.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            ContractDetails details3 = toOption(contract3);
            ContractDetails details4 = toOption(contract4);
            if (details1 == null || details2 == null || details3 == null || details4 == null)
                return false;
            if (!hasSameUnderlying(contract1, contract2) || !hasSameUnderlying(contract2, contract3) ||
                    !hasSameUnderlying(contract3, contract4))
                return false;
            if (!isCallOption(details1) || !isPutOption(details2) || !isCallOption(details3) || !isPutOption(details4))
                return false;
            // The bought pair shares one expiry and the sold pair shares another. A false middle
            // test means the bought and sold expiries must differ.
            if (!hasSameProximity(contract1, contract2) || hasSameProximity(contract2, contract3) ||
                    !hasSameProximity(contract3, contract4))
                return false;
            // The bought pair must expire later than the sold pair. Example: bought in 2025 and
            // sold in 2024 passes.
            if (compareProximity(contract1, contract3) != DistanceRelation.FARTHER)
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2) || !hasSameOptionUnderlying(contract2, contract3) ||
                    !hasSameOptionUnderlying(contract3, contract4))
                return false;
            // Each pair shares a strike, while the put of the bought pair and the call of the sold
            // pair must not share a strike.
            if (!hasSameStrike(details1, details2) || hasSameStrike(details2, details3) || !hasSameStrike(details3, details4))
                return false;
            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [HS] strategy");
        }
        return false;
    }

    /**
     * IRON_BUTTERFLY: sell a put, buy a put, buy a call, sell a call, all with the same
     * instrument, expiry and root.
     */
    private boolean isIbStrategy(UdsEntry leg1, UdsEntry leg2, UdsEntry leg3, UdsEntry leg4) {
        try {
            if (!isLegOf(leg1, Side2.SELL, 1))
                return false;
            if (!isLegOf(leg2, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg3, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg4, Side2.SELL, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            Contract contract3 = leg3.getInstrument();
            Contract contract4 = leg4.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            ContractDetails details3 = toOption(contract3);
            ContractDetails details4 = toOption(contract4);
            if (details1 == null || details2 == null || details3 == null || details4 == null)
                return false;
            if (!hasSameUnderlying(contract1, contract2) || !hasSameUnderlying(contract2, contract3) ||
                    !hasSameUnderlying(contract3, contract4))
                return false;
            if (!hasSameProximity(contract1, contract2) || !hasSameProximity(contract2, contract3) ||
                    !hasSameProximity(contract3, contract4))
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2) || !hasSameOptionUnderlying(contract2, contract3) ||
                    !hasSameOptionUnderlying(contract3, contract4))
                return false;
            if (!isPutOption(details1) || !isPutOption(details2) || !isCallOption(details3) || !isCallOption(details4))
                return false;
            // The strikes must satisfy s1 < s2 = s3 < s4. Example: 90, 100, 100, 110 passes. Equal
            // middle strikes keep this check and the iron condor check apart.
            if (compareStrikes(details1, details2) != ComparisonResult.LOWER ||
                    compareStrikes(details2, details3) != ComparisonResult.SAME ||
                    compareStrikes(details3, details4) != ComparisonResult.LOWER)
                return false;
            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [IB] strategy");
        }
        return false;
    }

    /**
     * IRON_CONDOR: has the same sides, types, instrument, expiry and root as the iron butterfly
     * check, but the four strikes must strictly rise.
     */
    private boolean isIcStrategy(UdsEntry leg1, UdsEntry leg2, UdsEntry leg3, UdsEntry leg4) {
        try {
            if (!isLegOf(leg1, Side2.SELL, 1))
                return false;
            if (!isLegOf(leg2, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg3, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg4, Side2.SELL, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            Contract contract3 = leg3.getInstrument();
            Contract contract4 = leg4.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            ContractDetails details3 = toOption(contract3);
            ContractDetails details4 = toOption(contract4);
            if (details1 == null || details2 == null || details3 == null || details4 == null)
                return false;
            if (!hasSameUnderlying(contract1, contract2) || !hasSameUnderlying(contract2, contract3) ||
                    !hasSameUnderlying(contract3, contract4))
                return false;
            if (!hasSameProximity(contract1, contract2) || !hasSameProximity(contract2, contract3) ||
                    !hasSameProximity(contract3, contract4))
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2) || !hasSameOptionUnderlying(contract2, contract3) ||
                    !hasSameOptionUnderlying(contract3, contract4))
                return false;
            if (!isPutOption(details1) || !isPutOption(details2) || !isCallOption(details3) || !isCallOption(details4))
                return false;
            // Example: 90, 95, 105, 110 passes. 90, 100, 100, 110 fails here, because the middle
            // step is SAME and not LOWER.
            if (compareStrikes(details1, details2) != ComparisonResult.LOWER ||
                    compareStrikes(details2, details3) != ComparisonResult.LOWER ||
                    compareStrikes(details3, details4) != ComparisonResult.LOWER)
                return false;
            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [IC] strategy");
        }
        return false;
    }

    /**
     * Used for JELLY_ROLL: sell a call, buy a put, buy a call, sell a put, all on one instrument
     * and root. Its error report carries the same tag as the iron condor check.
     */
    private boolean isIcStrategyAlt(UdsEntry leg1, UdsEntry leg2, UdsEntry leg3, UdsEntry leg4) {
        try {
            if (!isLegOf(leg1, Side2.SELL, 1))
                return false;
            if (!isLegOf(leg2, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg3, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg4, Side2.SELL, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            Contract contract3 = leg3.getInstrument();
            Contract contract4 = leg4.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            ContractDetails details3 = toOption(contract3);
            ContractDetails details4 = toOption(contract4);
            if (details1 == null || details2 == null || details3 == null || details4 == null)
                return false;
            if (!hasSameUnderlying(contract1, contract2) || !hasSameUnderlying(contract2, contract3) ||
                    !hasSameUnderlying(contract3, contract4))
                return false;
            // Each pair shares an expiry, and the two pairs must differ in expiry; either pair may
            // expire first.
            if (!hasSameProximity(contract1, contract2) || hasSameProximity(contract2, contract3) ||
                    !hasSameProximity(contract3, contract4))
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2) || !hasSameOptionUnderlying(contract2, contract3) ||
                    !hasSameOptionUnderlying(contract3, contract4))
                return false;
            if (!isCallOption(details1) || !isPutOption(details2) || !isCallOption(details3) || !isPutOption(details4))
                return false;
            // Each call-put pair shares a strike, and the put of the first pair and the call of
            // the second must not share a strike.
            if (!hasSameStrike(details1, details2) || hasSameStrike(details2, details3) ||
                    !hasSameStrike(details3, details4))
                return false;
            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [IC] strategy");
        }
        return false;
    }

    /**
     * STRIP: four bought options of one type on one instrument and root, all at one strike, with
     * each leg expiring strictly after the one before it.
     */
    private boolean isSrStrategy(UdsEntry leg1, UdsEntry leg2, UdsEntry leg3, UdsEntry leg4) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg3, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg4, Side2.BUY, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            Contract contract3 = leg3.getInstrument();
            Contract contract4 = leg4.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            ContractDetails details3 = toOption(contract3);
            ContractDetails details4 = toOption(contract4);
            if (details1 == null || details2 == null || details3 == null || details4 == null)
                return false;
            if (!hasSameUnderlying(contract1, contract2) || !hasSameUnderlying(contract2, contract3) ||
                    !hasSameUnderlying(contract3, contract4))
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2) || !hasSameOptionUnderlying(contract2, contract3) ||
                    !hasSameOptionUnderlying(contract3, contract4))
                return false;
            if (!hasSameOptionType(details1, details2) || !hasSameOptionType(details2, details3) ||
                    !hasSameOptionType(details3, details4))
                return false;
            if (compareProximity(contract1, contract2) != DistanceRelation.CLOSER ||
                    compareProximity(contract2, contract3) != DistanceRelation.CLOSER ||
                    compareProximity(contract3, contract4) != DistanceRelation.CLOSER)
                return false;
            if (!hasSameStrike(details1, details2) || !hasSameStrike(details2, details3) ||
                    !hasSameStrike(details3, details4))
                return false;
            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [SR] strategy");
        }
        return false;
    }

    /**
     * STRADDLE_STRIPS: four consecutive straddles whose expiries strictly rise from one pair to
     * the next.
     */
    private boolean isSsStrategy(UdsEntry leg1, UdsEntry leg2, UdsEntry leg3, UdsEntry leg4,
                                 UdsEntry leg5, UdsEntry leg6, UdsEntry leg7, UdsEntry leg8) {
        try {
            // isStStrategy catches and reports its own errors and answers false. A failure inside
            // any pair therefore ends this check as a plain rejection.
            if (!isStStrategy(leg1, leg2))
                return false;
            if (!isStStrategy(leg3, leg4))
                return false;
            if (!isStStrategy(leg5, leg6))
                return false;
            if (!isStStrategy(leg7, leg8))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg3.getInstrument();
            Contract contract3 = leg5.getInstrument();
            Contract contract4 = leg7.getInstrument();
            // Only the first leg of each pair is compared. The second leg shares that expiry
            // because each straddle check required the same proximity. Example: pairs in months 3,
            // 6, 9 and 12 of one year pass.
            if (compareProximity(contract1, contract2) != DistanceRelation.CLOSER ||
                    compareProximity(contract2, contract3) != DistanceRelation.CLOSER ||
                    compareProximity(contract3, contract4) != DistanceRelation.CLOSER)
                return false;
            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [SS] strategy");
        }
        return false;
    }

    /**
     * XMAS_TREE: buy 1, sell 1, sell 1 of one option type on one instrument, expiry and root, with
     * evenly spaced strikes. Calls run 100, 110, 120 and puts 120, 110, 100.
     */
    private boolean isXtStrategy(UdsEntry leg1, UdsEntry leg2, UdsEntry leg3) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.SELL, 1))
                return false;
            if (!isLegOf(leg3, Side2.SELL, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            Contract contract3 = leg3.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            ContractDetails details3 = toOption(contract3);
            if (details1 == null || details2 == null || details3 == null)
                return false;
            if (!hasSameUnderlying(contract1, contract2) || !hasSameUnderlying(contract2, contract3))
                return false;
            if (!hasSameProximity(contract1, contract2) || !hasSameProximity(contract2, contract3))
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2) || !hasSameOptionUnderlying(contract2, contract3))
                return false;
            if (!hasSameOptionType(details1, details2) || !hasSameOptionType(details2, details3))
                return false;
            if (isCallOption(details1)) {
                if (compareStrikes(details1, details2) != ComparisonResult.LOWER || compareStrikes(details2, details3) != ComparisonResult.LOWER)
                    return false;
                if (strikeDistance(details2, details1) != strikeDistance(details3, details2))
                    return false;
                return true;
            } else {
                if (compareStrikes(details1, details2) != ComparisonResult.HIGHER || compareStrikes(details2, details3) != ComparisonResult.HIGHER)
                    return false;
                if (strikeDistance(details1, details2) != strikeDistance(details2, details3))
                    return false;
                return true;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [XT] strategy");
        }
        return false;
    }

    /**
     * THREE_WAY: buy 1, sell 1, sell 1 on one instrument, expiry and root. The types must run
     * call, call, put or put, put, call; any other mix fails.
     */
    private boolean is3wStrategy(UdsEntry leg1, UdsEntry leg2, UdsEntry leg3) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.SELL, 1))
                return false;
            if (!isLegOf(leg3, Side2.SELL, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            Contract contract3 = leg3.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            ContractDetails details3 = toOption(contract3);
            if (details1 == null || details2 == null || details3 == null)
                return false;
            if (!hasSameUnderlying(contract1, contract2) || !hasSameUnderlying(contract2, contract3))
                return false;
            if (!hasSameProximity(contract1, contract2) || !hasSameProximity(contract2, contract3))
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2) || !hasSameOptionUnderlying(contract2, contract3))
                return false;
            if (isCallOption(details1) && isCallOption(details2) && isPutOption(details3)) {
                // For call, call, put the put strike sits lowest and the calls rise. Example: call
                // 100, call 110, put 90 passes.
                if (compareStrikes(details3, details1) != ComparisonResult.LOWER || compareStrikes(details1, details2) != ComparisonResult.LOWER)
                    return false;
                return true;
            } else if (isPutOption(details1) && isPutOption(details2) && isCallOption(details3)) {
                // For put, put, call the second put sits lowest and the call highest. Example: put
                // 100, put 90, call 110 passes.
                if (compareStrikes(details2, details1) != ComparisonResult.LOWER || compareStrikes(details1, details3) != ComparisonResult.LOWER)
                    return false;
                return true;
            } else
                return false;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [3W] strategy");
        }
        return false;
    }

    /**
     * THREE_WAY_STRADDLE_VS_CALL: buy a call and a put at one strike, then sell a call at a
     * different strike, all on one instrument, expiry and root.
     */
    private boolean is3cStrategy(UdsEntry leg1, UdsEntry leg2, UdsEntry leg3) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg3, Side2.SELL, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            Contract contract3 = leg3.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            ContractDetails details3 = toOption(contract3);
            if (details1 == null || details2 == null || details3 == null)
                return false;
            if (!hasSameUnderlying(contract1, contract2) || !hasSameUnderlying(contract2, contract3))
                return false;
            if (!hasSameProximity(contract1, contract2) || !hasSameProximity(contract2, contract3))
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2) || !hasSameOptionUnderlying(contract2, contract3))
                return false;
            if (!isCallOption(details1) || !isPutOption(details2) || !isCallOption(details3))
                return false;
            if (compareStrikes(details1, details2) != ComparisonResult.SAME)
                return false;
            // Only inequality is required, so the sold call may be above or below the straddle
            // strike.
            if (compareStrikes(details1, details3) == ComparisonResult.SAME)
                return false;
            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [3C] strategy");
        }
        return false;
    }

    /**
     * THREE_WAY_STRADDLE_VS_PUT: the same straddle as in the call variant, with a sold put at a
     * strike different from the straddle's.
     */
    private boolean is3pStrategy(UdsEntry leg1, UdsEntry leg2, UdsEntry leg3) {
        try {
            if (!isLegOf(leg1, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg2, Side2.BUY, 1))
                return false;
            if (!isLegOf(leg3, Side2.SELL, 1))
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            Contract contract3 = leg3.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            ContractDetails details3 = toOption(contract3);
            if (details1 == null || details2 == null || details3 == null)
                return false;
            if (!hasSameUnderlying(contract1, contract2) || !hasSameUnderlying(contract2, contract3))
                return false;
            if (!hasSameProximity(contract1, contract2) || !hasSameProximity(contract2, contract3))
                return false;
            if (!hasSameOptionUnderlying(contract1, contract2) || !hasSameOptionUnderlying(contract2, contract3))
                return false;
            if (!isCallOption(details1) || !isPutOption(details2) || !isPutOption(details3))
                return false;
            if (compareStrikes(details1, details2) != ComparisonResult.SAME)
                return false;
            if (compareStrikes(details1, details3) == ComparisonResult.SAME)
                return false;
            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [3P] strategy");
        }
        return false;
    }

    /**
     * SOYBEAN_INTER_COMMODITY: three plain contracts on three different instruments, with
     * quantities 11, 9 and 10 in one of two side patterns.
     */
    private boolean isSiStrategy(UdsEntry leg1, UdsEntry leg2, UdsEntry leg3) {
        try {
            boolean siStrategy1 = isLegOf(leg1, Side2.BUY, 11) && isLegOf(leg2, Side2.BUY, 9) &&
                    isLegOf(leg3, Side2.SELL, 10);
            // Tested only when the first pattern failed. It accepts the mirror: sell 11, sell 9,
            // buy 10.
            boolean siStrategy2 = !siStrategy1 && isLegOf(leg1, Side2.SELL, 11) && isLegOf(leg2, Side2.SELL, 9) &&
                    isLegOf(leg3, Side2.BUY, 10);
            if (!siStrategy1 && !siStrategy2)
                return false;
            Contract contract1 = leg1.getInstrument();
            Contract contract2 = leg2.getInstrument();
            Contract contract3 = leg3.getInstrument();
            ContractDetails details1 = toOption(contract1);
            ContractDetails details2 = toOption(contract2);
            ContractDetails details3 = toOption(contract3);
            // Any option among the three legs rejects the request.
            if (details1 != null || details2 != null || details3 != null)
                return false;
            // All three instruments must be pairwise different; one shared instrument between any
            // two legs fails the check.
            if (hasSameUnderlying(contract1, contract2) || hasSameUnderlying(contract2, contract3) ||
                    hasSameUnderlying(contract1, contract3))
                return false;
            return true;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "UDS API: check if it's a [SI] strategy");
        }
        return false;
    }
}
