/*
 * Routes operations on spread legs to the quarter, semester or year helper class, depending on the
 * leg's runtime type. The checks run in the order QuarterLeg, SemesterContract, YearContract. When
 * no family matches, the result is null, "-", false or the input itself. Codes are parsed by
 * trying each family's parser in turn and formatted back with toCode. toExplicit and toImplicit
 * combine those two steps to add or strip a "." plus exchange short code. bind attaches an option
 * root, option type and settlement to a leg, and unwrap and unwrapInner act on those bound forms.
 */
package CVS.contracts;

import CVS.contract.ContractDetails;
import CVS.contract.ExchangesData;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;
import CVS.contract.Security;
import CVS.util.ErrorReporter;

public class LegUtil {
    
    // --- Parsing ---------------------------------------------------------
    
    public static int parseIndex(String code) {
        // Tries quarter codes first, then semester, then year, and returns the first non-negative
        // index found. A code that more than one family accepts therefore reports the earlier
        // family's index. -1 means no family recognized the code.
        int idx = QuarterContracts.findQuarterCodeIndex(code);
        if (idx >= 0) return idx;
        idx = SemesterContracts.findSemesterCodeIndex(code);
        if (idx >= 0) return idx;
        idx = YearContractUtils.indexOfYearCode(code);
        if (idx >= 0) return idx;
        return -1;
    }
    
    public static boolean isKnownCode(String code) {
        int idx = parseIndex(code);
        return idx >= 0;
    }
    
    /**
     * Uses the same quarter, semester, year order as parseIndex and returns the first leg a parser
     * produces, or null when none accepts the code.
     */
    public static SpreadLeg parseLeg(String code) {
        QuarterLeg q = QuarterContracts.parseQuarter(code);
        if (q != null) return q;
        SemesterContract s = SemesterContracts.parseSemester(code);
        if (s != null) return s;
        YearContract y = YearContractUtils.getYearContract(code);
        if (y != null) return y;
        return null;
    }
    
    /**
     * Formats a leg back to the code form that parseLeg reads. A leg outside the three families,
     * including null, yields null, because instanceof is false for null.
     */
    public static String toCode(SpreadLeg leg) {
        if (leg instanceof QuarterLeg) {
            return QuarterContracts.formatQuarter((QuarterLeg)leg);
        }
        if (leg instanceof SemesterContract) {
            return SemesterContracts.formatSemester((SemesterContract)leg);
        }
        if (leg instanceof YearContract) {
            return YearContractUtils.toYearCode((YearContract)leg);
        }
        return null;
    }
    
    /**
     * Returns exactly the toCode text, as toDisplay below does too.
     */
    public static String toLabel(SpreadLeg leg) {
        return toCode(leg);
    }
    
    public static String toDisplay(SpreadLeg leg) {
        return toCode(leg);
    }
    
    // --- State -----------------------------------------------------------
    
    public static boolean isCancelled(SpreadLeg leg) {
        // Every leg is reported as not cancelled. isSettled and isPending also always return
        // false, and normalize, resolve and simplify hand the leg back unchanged.
        return false;
    }
    
    public static boolean isSettled(SpreadLeg leg) {
        return false;
    }
    
    public static SpreadLeg normalize(SpreadLeg leg) {
        return leg;
    }
    
    public static SpreadLeg resolve(SpreadLeg leg) {
        return leg;
    }
    
    public static boolean isPending(SpreadLeg leg) {
        return false;
    }
    
    public static SpreadLeg simplify(SpreadLeg leg) {
        return leg;
    }
    
    // --- Comparison ------------------------------------------------------
    
    public static boolean sameLeg(SpreadLeg a, SpreadLeg b) {
        // Legs are compared only within one family, using that family's own equality helper. Two
        // legs of different families, or a null argument, give false.
        if (a instanceof QuarterLeg && b instanceof QuarterLeg) {
            return QuarterContracts.isSameQuarter((QuarterLeg)a, (QuarterLeg)b);
        }
        if (a instanceof SemesterContract && b instanceof SemesterContract) {
            return SemesterContracts.isSameSemester((SemesterContract)a, (SemesterContract)b);
        }
        if (a instanceof YearContract && b instanceof YearContract) {
            return YearContractUtils.areEquivalent((YearContract)a, (YearContract)b);
        }
        return false;
    }
    
    // --- Calendar --------------------------------------------------------
    
    public static SpreadLeg scale(SpreadLeg leg, byte calendar) {
        // Passes the calendar byte to the family-specific rebuild method. A leg of any other type
        // is returned as it is.
        if (leg instanceof QuarterLeg) {
            return QuarterContracts.withCalendar((QuarterLeg)leg, calendar);
        }
        if (leg instanceof SemesterContract) {
            return SemesterContracts.withCalendarSemester((SemesterContract)leg, calendar);
        }
        if (leg instanceof YearContract) {
            return YearContractUtils.withCodeType((YearContract)leg, calendar);
        }
        return leg;
    }
    
    // --- Binding ---------------------------------------------------------
    
    public static ContractDetails bind(SpreadLeg leg, OptionRoot root, OptionType ot, long settlement) {
        // Binds the leg to option root, option type and settlement through its family helper.
        // Returns null for a leg outside the three families.
        if (leg instanceof QuarterLeg) {
            return QuarterContracts.wrapQuarter((QuarterLeg)leg, root, ot, settlement);
        }
        if (leg instanceof SemesterContract) {
            return SemesterContracts.wrapSemester((SemesterContract)leg, root, ot, settlement);
        }
        if (leg instanceof YearContract) {
            return YearContractUtils.withOption((YearContract)leg, root, ot, settlement);
        }
        return null;
    }
    
    public static ContractDetails unwrap(ContractDetails cf) {
        // Recognizes the three bound forms TimedQuarterContract, OptionFuture and
        // OptionYearContract and resolves their scope or variant. Any other details object passes
        // through untouched.
        if (cf instanceof TimedQuarterContract) {
            return QuarterContracts.withResolvedScope((TimedQuarterContract)cf);
        }
        if (cf instanceof OptionFuture) {
            return SemesterContracts.withResolvedSemesterScope((OptionFuture)cf);
        }
        if (cf instanceof OptionYearContract) {
            return YearContractUtils.resolveVariant((OptionYearContract)cf);
        }
        return cf;
    }
    
    public static ContractDetails unwrapInner(ContractDetails cf) {
        // Same dispatch as unwrap, but calls the "without" helpers, which drop the scope or
        // variant rather than resolving it.
        if (cf instanceof TimedQuarterContract) {
            return QuarterContracts.withoutScope((TimedQuarterContract)cf);
        }
        if (cf instanceof OptionFuture) {
            return SemesterContracts.withoutSemesterScope((OptionFuture)cf);
        }
        if (cf instanceof OptionYearContract) {
            return YearContractUtils.withoutVariant((OptionYearContract)cf);
        }
        return cf;
    }
    
    // --- Exchange handling -----------------------------------------------
    
    public static boolean isListed(SpreadLeg leg) {
        // Reports the dirty flag of the security held as the leg's contract, which is the field
        // SpreadLeg stores in its own constructor.
        Security sec = leg.getContract();
        return sec.isDirty();
    }
    
    public static boolean isExchangeMatch(SpreadLeg leg) {
        // Only a dirty instrument can match. The product is looked up in ExchangesData by the
        // instrument's short name. The result is true only when both short codes are non-null and
        // equal, so a missing product or a null short code gives false.
        Security sec = leg.getInstrument();
        if (!sec.isDirty()) return false;
        
        Security exData = ExchangesData.getInstance().getProductById(sec.getNameShort());
        if (exData == null) return false;
        if (exData.getShortCode() != null && sec.getShortCode() != null) {
            return exData.getShortCode().equals(sec.getShortCode());
        }
        return false;
    }
    
    public static SpreadLeg toExplicit(SpreadLeg leg) {
        Security sec = leg.getInstrument();
        // A dirty instrument is returned unchanged. Otherwise the leg's code gets "." and the
        // instrument short code appended and is parsed again. If parseLeg does not recognize the
        // suffixed code it yields null, and that null is returned. Any throwable is reported and
        // the original leg is kept.
        if (sec.isDirty()) return leg;
        try {
            String code = toCode(leg) + "." + sec.getShortCode();
            return parseLeg(code);
        } catch (Throwable t) {
            ErrorReporter.report(t, LegUtil.class, "to explicit exchange contract");
            return leg;
        }
    }
    
    public static SpreadLeg toImplicit(SpreadLeg leg) {
        Security sec = leg.getInstrument();
        // The reverse of toExplicit, applied only to dirty instruments. It cuts the exchange
        // suffix off the leg's code and parses what is left. As in toExplicit, failures are
        // reported and the original leg is returned.
        if (!sec.isDirty()) return leg;
        try {
            String sSuffix = sec.getShortCode();
            String sCode = toCode(leg);
            // strip the "." separator and the exchange suffix
            String sResult = sCode.substring(0, sCode.length() - sSuffix.length() - 1);
            return parseLeg(sResult);
        } catch (Throwable t) {
            ErrorReporter.report(t, LegUtil.class, "to implicit exchange contract");
            return leg;
        }
    }
    
    // --- Descriptions ----------------------------------------------------
    
    public static String describeShort(SpreadLeg leg) {
        // Builds a short key per family; the year form comes from toApostropheYear. Any other leg
        // gives "-".
        if (leg instanceof QuarterLeg) {
            return QuarterContracts.quarterKey((QuarterLeg)leg);
        }
        if (leg instanceof SemesterContract) {
            return SemesterContracts.semesterKey((SemesterContract)leg);
        }
        if (leg instanceof YearContract) {
            return YearContractUtils.toApostropheYear((YearContract)leg);
        }
        return "-";
    }
    
    public static String describeLong(SpreadLeg leg) {
        // Long-form counterpart of describeShort, also falling back to "-" for legs outside the
        // three families.
        if (leg instanceof QuarterLeg) {
            return QuarterContracts.describeQuarter((QuarterLeg)leg);
        }
        if (leg instanceof SemesterContract) {
            return SemesterContracts.describeSemester((SemesterContract)leg);
        }
        if (leg instanceof YearContract) {
            return YearContractUtils.describeYear((YearContract)leg);
        }
        return "-";
    }
}
