/*
 * Turns a list of contracts into a DelegatingEntry strategy. Along the way, runs of contracts are
 * grouped into quarter, semester and year legs, or such legs are flattened back into single
 * months. build takes one of two paths. If any element is already a QuarterLeg, SemesterContract
 * or YearContract, it flattens every leg into monthly BookedContract or OptionContract entries and
 * widens the ratio string to match. Otherwise it builds from the raw list, groups triples into
 * quarters and then quarters into years or semesters, and narrows the ratio string to fit the
 * grouped legs. Reads from an ObjectListView happen under a lock on its backing list, and the
 * ObjectList and IntList objects created here are released or closed after use.
 */
package CVS.contracts;

import CVS.collections.IntList;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.BookedContract;
import CVS.contract.Contract;
import CVS.contract.DelegatingEntry;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionContract;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;
import CVS.contract.RegularStrategyFormat;
import CVS.contract.Security;
import CVS.contract.Strategy;
import CVS.contract.StrategyType;
import CVS.contract.VersionBuildMode;
import CVS.contract.YearCode;
import CVS.util.StringBuilderPool;

import java.util.Iterator;

public class SpreadBuilder {
    
    /**
     * Returns false for a null, GENERIC or single-leg strategy type. Returns true at once if an
     * aggregated leg is already present. Otherwise it needs at least four contracts and at least
     * one window of three consecutive contracts that QuarterContracts.buildQuarterContract
     * accepts.
     */
    public static boolean hasPattern(ObjectListView contracts, StrategyType type) {
        if (type == null || type == StrategyType.GENERIC || 
            !StrategyType.hasMultipleLegs(type)) {
            return false;
        }
        
        if (containsSingleLeg(contracts)) return true;
        
        // With fewer than four contracts the answer is false, even if three of them could form a
        // quarter.
        if (contracts.size() < 4) return false;
        
        synchronized (contracts.getList()) {
            for (int i = 0, c = contracts.size(); i < c; ++i) {
                Contract cf0 = (Contract) contracts.get(i);
                // The two breaks stop the scan before a window would run past the end. For size 5,
                // windows start at indices 0, 1 and 2, and the loop exits at i = 3.
                if (i + 1 == contracts.size()) break;
                Contract cf1 = (Contract) contracts.get(i + 1);
                if (i + 2 == contracts.size()) break;
                Contract cf2 = (Contract) contracts.get(i + 2);
                
                Quarter q = QuarterContracts.buildQuarterContract(cf0, cf1, cf2);
                if (q != null) return true;
            }
        }
        return false;
    }
    
    /**
     * Build strategy from contracts.
     */
    public static DelegatingEntry build(ObjectListView contracts, StrategyType type) {
        // Stays null when the raw path leaves at most one grouped element, so callers can receive
        // null.
        DelegatingEntry ce = null;
        
        if (containsSingleLeg(contracts)) {
            ObjectList leafContracts = flatten(contracts);
            
            // Ratios are widened against the original list rather than the flattened one, because
            // each ratio must line up with one aggregated leg before it is repeated for that leg's
            // months. The entry keeps the original contracts and the original type, while the
            // strategy is built from the flattened months.
            StrategyType type0 = applyRatio(contracts, type);
            Strategy st = RegularStrategyFormat.createStrategy(leafContracts.getView(), type0, VersionBuildMode.BUILD_SPECIFIED_VERSION);
            
            ce = new DelegatingEntry(st, contracts, type);
            // Released only after createStrategy has consumed the flattened view.
            leafContracts.release();
        } else {
            // Build strategy from raw contracts
            Strategy st = RegularStrategyFormat.createStrategy(contracts, type, VersionBuildMode.BUILD_SPECIFIED_VERSION);
            
            // Collapse quads
            ObjectList collapsed = collapseQuads(contracts);
            // An entry is created only when grouping leaves more than one element; otherwise build
            // returns null. The strategy comes from the raw contracts, while the entry carries the
            // grouped view and a ratio type narrowed to match it.
            if (collapsed.size() > 1) {
                StrategyType type2 = extractRatio(collapsed.getView(), type);
                ce = new DelegatingEntry(st, collapsed.getView(), type2);
            }
            collapsed.release();
        }
        return ce;
    }
    
    /**
     * Scans left to right. When three consecutive contracts decode to a QuarterLeg, it emits that
     * leg and skips all three. Otherwise it emits the first contract and advances by one. The last
     * one or two contracts, which cannot start a full triple, are copied as they are. Example: if
     * A, B, C decode to quarter Q and D follows, the result is [Q, D].
     */
    private static ObjectList expandLegs(ObjectListView contracts) {
        ObjectList expanded = new ObjectList(contracts.size());
        synchronized (contracts.getList()) {
            for (int i = 0; i < contracts.size(); ) {
                final Contract cf0 = (Contract) contracts.get(i);
                
                if (i + 1 == contracts.size()) {
                    expanded.add(cf0);
                    break;
                }
                final Contract cf1 = (Contract) contracts.get(i + 1);
                
                if (i + 2 == contracts.size()) {
                    expanded.add(cf0);
                    expanded.add(cf1);
                    break;
                }
                final Contract cf2 = (Contract) contracts.get(i + 2);
                
                QuarterLeg decoded = QuarterContracts.buildWrappedQuarter(cf0, cf1, cf2);
                if (decoded != null) {
                    expanded.add(decoded);
                    i += 3;
                    continue;
                }
                
                expanded.add(cf0);
                i += 1;
            }
        }
        return expanded;
    }
    
    /**
     * Produces a year only when all four arguments are QuarterLegs. Even then,
     * YearContractUtils.buildContract may return null, which the caller treats as no match.
     */
    private static YearContract quadLeg(Contract cf0, Contract cf1, Contract cf2, Contract cf3) {
        YearContract quad = null;
        if (cf0 instanceof QuarterLeg && 
            cf1 instanceof QuarterLeg && 
            cf2 instanceof QuarterLeg &&
            cf3 instanceof QuarterLeg) {
            quad = YearContractUtils.buildContract((QuarterLeg)cf0, (QuarterLeg)cf1, (QuarterLeg)cf2, (QuarterLeg)cf3);
        }
        return quad;
    }
    
    /**
     * Same guard for pairs: two QuarterLegs are offered to buildSemesterContract, and null means
     * they do not form a semester.
     */
    private static SemesterContract pairLeg(Contract cf0, Contract cf1) {
        SemesterContract pairLeg = null;
        if (cf0 instanceof QuarterLeg && cf1 instanceof QuarterLeg) {
            pairLeg = SemesterContracts.buildSemesterContract((QuarterLeg)cf0, (QuarterLeg)cf1);
        }
        return pairLeg;
    }
    
    /**
     * Runs in two passes. expandLegs first turns month triples into quarters, then a greedy walk
     * tries four quarters as a year before two quarters as a semester, and otherwise copies one
     * element. Checking the year first means four matching quarters become one year rather than
     * two semesters.
     */
    private static ObjectList collapseQuads(ObjectListView contracts) {
        ObjectList collapsed = new ObjectList(contracts.size());
        
        ObjectList expanded = expandLegs(contracts);
        
        synchronized (expanded) {
            for (int i = 0; i < expanded.size(); ) {
                YearContract quad = quadLeg(
                    (Contract) expanded.get(i + 0),
                    (Contract) expanded.get(i + 1),
                    (Contract) expanded.get(i + 2),
                    (Contract) expanded.get(i + 3));
                if (quad != null) {
                    collapsed.add(quad);
                    i = i + 4;
                    continue;
                }
                SemesterContract pairLeg = pairLeg(
                    (Contract) expanded.get(i + 0), 
                    (Contract) expanded.get(i + 1));
                if (pairLeg != null) {
                    collapsed.add(pairLeg);
                    i = i + 2;
                    continue;
                }
                collapsed.add((Contract) expanded.get(i));
                i = i + 1;
            }
        }
        
        // The intermediate list is released once its elements have been copied into collapsed.
        expanded.release();
        return collapsed;
    }
    
    // --- Ratio handling --------------------------------------------------
    
    private static StrategyType extractRatio(ObjectListView contracts, StrategyType type) {
        // Narrows a monthly ratio string to the grouped legs. Integer tokens read from the type's
        // text are consumed 12 per YearContract, 6 per SemesterContract, 3 per QuarterLeg and 1
        // per other contract. A grouped leg keeps its first ratio only if all the ratios it
        // consumes are equal, and the first mismatch ends the walk. Example: ratios [2, 2, 2, 1]
        // against [QuarterLeg, plain contract] give "2+1". Ratios [2, 2, 1, 1] fail at the quarter
        // and leave nothing.
        StrategyType result = type;
        if (type != null && type != StrategyType.GENERIC && StrategyType.hasMultipleLegs(type)) {
            String sType = type.toString();
            IntList ratios = new IntList();
            
            DigitTokenizer dig = new DigitTokenizer(sType);
            while (dig.hasMore()) {
                String s = dig.nextToken();
                if (s == null) break;
                int x = Integer.parseInt(s);
                ratios.add(x);
            }
            
            IntList cropped = new IntList();
            // Stops when either the contracts or the ratios run out, so surplus ratios or trailing
            // contracts are left out of the result.
            for (int i = 0, ri = 0; i < contracts.size() && ri < ratios.size(); ++i) {
                Contract cf = (Contract) contracts.get(i);
                if (cf instanceof YearContract) {
                    if (ratios.get(ri + 0) != ratios.get(ri + 1) ||
                        ratios.get(ri + 0) != ratios.get(ri + 2) ||
                        ratios.get(ri + 0) != ratios.get(ri + 3) ||
                        ratios.get(ri + 0) != ratios.get(ri + 4) ||
                        ratios.get(ri + 0) != ratios.get(ri + 5) ||
                        ratios.get(ri + 0) != ratios.get(ri + 6) ||
                        ratios.get(ri + 0) != ratios.get(ri + 7) ||
                        ratios.get(ri + 0) != ratios.get(ri + 8) ||
                        ratios.get(ri + 0) != ratios.get(ri + 9) ||
                        ratios.get(ri + 0) != ratios.get(ri + 10) ||
                        ratios.get(ri + 0) != ratios.get(ri + 11)) {
                        break;
                    }
                    cropped.add(ratios.get(ri + 0));
                    ri = ri + 12;
                } else if (cf instanceof SemesterContract) {
                    if (ratios.get(ri + 0) != ratios.get(ri + 1) ||
                        ratios.get(ri + 0) != ratios.get(ri + 2) ||
                        ratios.get(ri + 0) != ratios.get(ri + 3) ||
                        ratios.get(ri + 0) != ratios.get(ri + 4) ||
                        ratios.get(ri + 0) != ratios.get(ri + 5)) {
                        break;
                    }
                    cropped.add(ratios.get(ri + 0));
                    ri = ri + 6;
                } else if (cf instanceof QuarterLeg) {
                    if (ratios.get(ri + 0) != ratios.get(ri + 1) ||
                        ratios.get(ri + 0) != ratios.get(ri + 2)) {
                        break;
                    }
                    cropped.add(ratios.get(ri + 0));
                    ri = ri + 3;
                } else {
                    cropped.add(ratios.get(ri));
                    ri = ri + 1;
                }
            }
            
            StringBuilder sb = StringBuilderPool.borrow();
            // '+' is placed only before a non-negative value that is not first. A negative value's
            // own minus sign serves as the separator, so [2, -1, 1] joins as "2-1+1".
            for (int i = 0; i < cropped.size(); ++i) {
                int x = cropped.get(i);
                if (x >= 0) {
                    if (sb.length() > 0) sb.append('+');
                }
                sb.append(x);
            }
            
            result = StrategyType.forCode(sb.toString());
            
            StringBuilderPool.recycle(sb);
            cropped.close();
            ratios.close();
            return result;
        }
        return result;
    }
    
    /**
     * Returns true as soon as any element is a QuarterLeg, SemesterContract or YearContract, and
     * false for an empty list or plain contracts only.
     */
    private static boolean containsSingleLeg(ObjectListView contracts) {
        boolean single = false;
        synchronized (contracts.getList()) {
            for (Iterator ci = contracts.iterator(); ci.hasNext(); ) {
                final Contract cf = (Contract) ci.next();
                if (cf instanceof QuarterLeg) {
                    single = true;
                    break;
                }
                if (cf instanceof SemesterContract) {
                    single = true;
                    break;
                }
                if (cf instanceof YearContract) {
                    single = true;
                    break;
                }
            }
        }
        return single;
    }
    
    /**
     * Replaces each aggregated leg with its monthly contracts, keeping list order: 12 for a year,
     * one per SemesterCode part for a semester, and the quarter's three months for a quarter. Any
     * other contract is kept unchanged.
     */
    private static ObjectList flatten(ObjectListView contracts) {
        ObjectList leafContracts = new ObjectList(contracts.size());
        synchronized (contracts.getList()) {
            for (Iterator ci = contracts.iterator(); ci.hasNext(); ) {
                final Contract cf = (Contract) ci.next();
                if (cf instanceof YearContract) {
                    final YearContract quad = (YearContract) cf;
                    ObjectList pairs = expandQuad(quad);
                    leafContracts.addAll(pairs.getView());
                    pairs.release();
                } else if (cf instanceof SemesterContract) {
                    final SemesterContract pair = (SemesterContract) cf;
                    ObjectList singles = expandBundle(pair);
                    leafContracts.addAll(singles.getView());
                    singles.release();
                } else if (cf instanceof QuarterLeg) {
                    final QuarterLeg q = (QuarterLeg) cf;
                    ObjectList monthly = expandQuarter(q);
                    leafContracts.addAll(monthly.getView());
                    monthly.release();
                } else {
                    leafContracts.add(cf);
                }
            }
        }
        return leafContracts;
    }
    
    /**
     * Widens ratios, the inverse of extractRatio. It applies only when the number of integer
     * tokens equals the number of contracts; otherwise the type comes back unchanged. Each ratio
     * is repeated 12, 6, 3 or 1 times according to the leg's family. Example: [QuarterLeg, plain
     * contract] with ratios [1, 2] gives "1+1+1+2".
     */
    private static StrategyType applyRatio(ObjectListView contracts, StrategyType type) {
        StrategyType result = type;
        if (type != null && type != StrategyType.GENERIC && StrategyType.hasMultipleLegs(type)) {
            String sType = type.toString();
            IntList ratios = new IntList();
            
            DigitTokenizer dig = new DigitTokenizer(sType);
            while (dig.hasMore()) {
                String s = dig.nextToken();
                if (s == null) break;
                int x = Integer.parseInt(s);
                ratios.add(x);
            }
            
            if (ratios.size() == contracts.size()) {
                IntList expanded = new IntList();
                for (int i = 0; i < contracts.size(); ++i) {
                    Contract cf = (Contract) contracts.get(i);
                    if (cf instanceof YearContract) {
                        for (int j = 0; j < 12; ++j) {
                            expanded.add(ratios.get(i));
                        }
                    } else if (cf instanceof SemesterContract) {
                        for (int j = 0; j < 6; ++j) {
                            expanded.add(ratios.get(i));
                        }
                    } else if (cf instanceof QuarterLeg) {
                        for (int j = 0; j < 3; ++j) {
                            expanded.add(ratios.get(i));
                        }
                    } else {
                        expanded.add(ratios.get(i));
                    }
                }
                
                // Uses the same joining rule as extractRatio: '+' goes only before non-negative
                // values after the first.
                StringBuilder sb = StringBuilderPool.borrow();
                for (int i = 0; i < expanded.size(); ++i) {
                    int x = expanded.get(i);
                    if (x >= 0) {
                        if (sb.length() > 0) sb.append('+');
                    }
                    sb.append(x);
                }
                
                result = StrategyType.forCode(sb.toString());
                
                StringBuilderPool.recycle(sb);
                expanded.close();
            }
            
            ratios.close();
            return result;
        }
        return result;
    }
    
    /**
     * Emits one contract per SemesterCode part, in part order. An OptionFuture yields bound
     * OptionContracts carrying its instrument, year code, option type and the values of
     * getSettlement and getTimestamp; a plain semester yields BookedContracts.
     */
    private static ObjectList expandBundle(SemesterContract semester) {
        final ObjectList singles = new ObjectList(3);
        
        if (semester instanceof OptionFuture) {
            final OptionFuture optionFuture = (OptionFuture) semester;
            final SemesterCode semesterCode = semester.getSemesterCode();
            for (int i = 0; i < semesterCode.getPartCount(); ++i) {
                final FutureMonthCode futureMonthCode = semesterCode.getPart(i);
                final Contract booked = newBoundLeg(
                    optionFuture.getInstrument(),
                    futureMonthCode,
                    optionFuture.getYearCode(), 
                    optionFuture.getSettlement(),
                    optionFuture.getOptionType(), 
                    optionFuture.getTimestamp());
                singles.add(booked);
            }
        } else {
            final SemesterCode semesterCode = semester.getSemesterCode();
            for (int i = 0; i < semesterCode.getPartCount(); ++i) {
                final FutureMonthCode futureMonthCode = semesterCode.getPart(i);
                final Contract booked = newLeg(
                    semester.getInstrument(),
                    futureMonthCode,
                    semester.getYearCode());
                singles.add(booked);
            }
        }
        
        return singles;
    }
    
    /**
     * Always emits months 1 through 12. An OptionYearContract is bound with the same fields as in
     * expandBundle; any other year gives plain BookedContracts.
     */
    private static ObjectList expandQuad(YearContract quad) {
        final ObjectList singles = new ObjectList(3);
        
        if (quad instanceof OptionYearContract) {
            final OptionYearContract optionYear = (OptionYearContract) quad;
            
            for (int i = 1; i <= 12; ++i) {
                final FutureMonthCode futureMonthCode = new FutureMonthCode(i);
                final Contract booked = newBoundLeg(
                    optionYear.getInstrument(),
                    futureMonthCode,
                    optionYear.getYearCode(), 
                    optionYear.getSettlement(),
                    optionYear.getOptionType(), 
                    optionYear.getTimestamp());
                singles.add(booked);
            }
            
        } else {
            for (int i = 1; i <= 12; ++i) {
                final FutureMonthCode futureMonthCode = new FutureMonthCode(i);
                final Contract booked = newLeg(
                    quad.getInstrument(),
                    futureMonthCode,
                    quad.getYearCode());
                singles.add(booked);
            }
        }
        
        return singles;
    }
    
    /**
     * Takes the months from the Quarter enum through monthAt. A TimedQuarterContract produces
     * bound OptionContracts, and other quarter legs produce plain BookedContracts.
     */
    private static ObjectList expandQuarter(QuarterLeg q) {
        final ObjectList singles = new ObjectList(3);
        
        if (q instanceof TimedQuarterContract) {
            final TimedQuarterContract timedCode = (TimedQuarterContract) q;
            
            final Quarter quarter = q.getQuarter();
            for (int i = 0; i < quarter.getMonthCount(); ++i) {
                final FutureMonthCode futureMonthCode = quarter.monthAt(i);
                final Contract booked = newBoundLeg(
                    timedCode.getInstrument(),
                    futureMonthCode,
                    timedCode.getYearCode(), 
                    timedCode.getSettlement(),
                    timedCode.getOptionType(), 
                    timedCode.getTimestamp());
                singles.add(booked);
            }
            
        } else {
            final Quarter quarter = q.getQuarter();
            for (int i = 0; i < quarter.getMonthCount(); ++i) {
                final FutureMonthCode futureMonthCode = quarter.monthAt(i);
                final Contract booked = newLeg(
                    q.getInstrument(),
                    futureMonthCode,
                    q.getYearCode());
                singles.add(booked);
            }
        }
        
        return singles;
    }
    
    private static Contract newLeg(Security security, FutureMonthCode futureMonthCode, YearCode jYrCd) {
        return new BookedContract(security, futureMonthCode, jYrCd);
    }
    
    /**
     * The cast cannot fail because newLeg always constructs a BookedContract. The booked month is
     * then wrapped in an OptionContract with root, option type and settlement, passed in the order
     * received.
     */
    private static Contract newBoundLeg(Security security, FutureMonthCode futureMonthCode, YearCode jYrCd,
                                        OptionRoot root, OptionType optionType, long settlement) {
        final BookedContract booked = (BookedContract) newLeg(security, futureMonthCode, jYrCd);
        return new OptionContract(booked, root, optionType, settlement);
    }
    
}
