/*
 * Parses, formats, compares and builds semester legs: symbols written as a product code, S1 or S2
 * and a two-digit year, optionally with a quote before the code. Parsing swaps the code for the
 * month letter 'Z' so that ContractConverter reads a plain contract. It then rebuilds a
 * SemesterContract, wrapped in an OptionFuture when option details are present. Formatting renders
 * month 12 and swaps the semester name back in, and parsed results share one static cache created
 * on first use. A semester can also be assembled from two matching quarter legs, Q1 then Q2 or Q3
 * then Q4.
 */
package CVS.contracts;

import CVS.collections.ObjectListView;
import CVS.contract.BookedContract;
import CVS.contract.ComContract;
import CVS.contract.ContractConverter;
import CVS.contract.ContractDetails;
import CVS.contract.ExchangesData;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionRoot;
import CVS.contract.OptionContract;
import CVS.contract.OptionType;
import CVS.contract.Security;
import CVS.contract.ValueCache;
import CVS.contract.YearCode;
import CVS.quotes.OptionChainCache;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

class SemesterContracts {
    private static ValueCache cache;

    // Returns the position of a semester code (S1 or S2 followed by a two digit year) in the symbol, or -1.
    public static int findSemesterCodeIndex(String s) {
        // Starting at index 1 keeps a character before every code, so charAt(i - 1) stays in
        // range. Unlike the quarter search, a digit after the year does not skip a match.
        for (int i = s.indexOf('S', 1); i > 0; i = s.indexOf('S', i + 1)) {
            // Fewer than three characters after the 'S' leave no room for a code, and any later
            // 'S' would be closer still to the end.
            if (i + 3 >= s.length()) {
                break;
            }
            char q = s.charAt(i + 1);
            boolean qc = (q == '1' || q == '2');
            boolean yc = Character.isDigit(s.charAt(i + 2)) && Character.isDigit(s.charAt(i + 3));
            if (!qc || !yc) {
                continue;
            }

            // A quote before the code marks it without a product lookup.
            if (s.charAt(i - 1) == '\'') {
                return i;
            }

            // Otherwise, the text before the 'S' must be a known product and the text through the
            // year must not be one. For example, "ABS125" returns 2 when "AB" is known and
            // "ABS125" is not.
            String s1 = s.substring(0, i);
            if (ExchangesData.getInstance().getProductById(s1) != null) {
                String s2 = s.substring(0, i + 4);
                if (ExchangesData.getInstance().getProductById(s2) == null) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static SemesterContract parseSemester(String symbol) {
        // Created on the first call; only non-null results are stored, so symbols that cannot be
        // parsed are parsed again on each call.
        if (cache == null) {
            cache = new ValueCache(500);
        }
        SemesterContract cached = (SemesterContract) cache.get(symbol);
        if (cached == null) {
            cached = parseSemesterUncached(symbol);
            if (cached != null) {
                cache.put(symbol, cached);
            }
        }
        return cached;
    }

    private static SemesterContract parseSemesterUncached(String symbol) {
        SemesterContract result = null;
        try {
            int q = findSemesterCodeIndex(symbol);
            if ((q >= 0) && (q + 3 < symbol.length())) {
                // Example: "ABS125" gives code "S1" and productCode "ABZ25". Both code characters
                // are replaced, whereas the quarter parser keeps the 'Q'.
                String code = symbol.substring(q, q + 2);
                // Replace the semester code with the 'Z' month code so the symbol parses as a plain contract
                String productCode = symbol.substring(0, q) + "Z" + symbol.substring(q + 2);
                ComContract instr = ContractConverter.fromGuiString(productCode);
                if (instr != null) {
                    Security contract = instr.getInstrument();
                    YearCode month = instr.getYearCode();

                    SemesterCode semesterCode = null;
                    if (code.equals("S1")) {
                        semesterCode = SemesterCode.S1;
                    } else if (code.equals("S2")) {
                        semesterCode = SemesterCode.S2;
                    }

                    // Option details from the parsed contract survive by wrapping the plain leg.
                    if (instr instanceof ContractDetails od) {
                        SemesterContract r = new SemesterContract(contract, semesterCode, month);
                        result = new OptionFuture(r, od.getSettlement(), od.getOptionType(), od.getTimestamp());
                    } else {
                        result = new SemesterContract(contract, semesterCode, month);
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure is reported and gives null instead of propagating.
            ErrorReporter.report(t, SemesterContracts.class, "Semester contract builder - parse: " + symbol);
        }
        return result;
    }

    /**
     * Renders the leg as month 12 of its year and replaces the first "Z" plus year with the
     * semester name plus year, e.g. "ABZ25" becomes "ABS225" for S2 in 2025. Returns null when
     * that text is not present.
     */
    public static String formatSemester(SemesterContract c) {
        String result = null;
        String base;

        if (c instanceof OptionFuture oq) {
            BookedContract instr = new BookedContract(oq.getInstrument(), new FutureMonthCode(12), oq.getYearCode());
            base = ContractConverter
                    .toGuiString(new OptionContract(instr, oq.getSettlement(), oq.getOptionType(), oq.getTimestamp()));
        } else {
            BookedContract instr = new BookedContract(c.getInstrument(), new FutureMonthCode(12), c.getYearCode());
            base = ContractConverter.toGuiString(instr);
        }

        String semesterName = null;
        switch (c.getSemesterCode()) {
            case S1:
                semesterName = "S1";
                break;
            case S2:
                semesterName = "S2";
                break;
            default:
                break;
        }
        if (semesterName != null) {
            String yearCode = String.valueOf(c.getYearCode().getYear() % 100);
            String expCode = "Z" + yearCode;
            int pos = base.indexOf(expCode);
            if (pos >= 0) {
                String s = base.substring(0, pos) + semesterName + yearCode + base.substring(pos + expCode.length());
                result = s;
            }
        }
        return result;
    }

    /**
     * Equal type-2 product names, semester codes and accounts are required, with both legs wrapped
     * or both plain. Wrapped legs must also share a settlement (both null or equal), option type
     * and timestamp.
     */
    public static boolean isSameSemester(SemesterContract c1, SemesterContract c2) {
        Security s1 = c1.getContract();
        Security s2 = c2.getContract();
        if (!s1.getNameOfType((byte) 2).equals(s2.getNameOfType((byte) 2))) {
            return false;
        }
        if (c1.getSemesterCode() != c2.getSemesterCode()) {
            return false;
        }
        if (!c1.getAccount().equals(c2.getAccount())) {
            return false;
        }

        if (c1 instanceof OptionFuture != c2 instanceof OptionFuture) {
            return false;
        }

        if (c1 instanceof OptionFuture) {
            OptionFuture oc1 = (OptionFuture) c1;
            OptionFuture oc2 = (OptionFuture) c2;
            OptionRoot set1 = oc1.getSettlement();
            OptionRoot set2 = oc2.getSettlement();
            if (set1 != null && set2 != null && !set1.equals(set2)) {
                return false;
            }
            if ((set1 == null) != (set2 == null)) {
                return false;
            }
            if (oc1.getOptionType() != oc2.getOptionType()) {
                return false;
            }
            if (oc1.getTimestamp() != oc2.getTimestamp()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Appends the formatted symbol, minus as many leading characters as the short name has, to the
     * name of type idx and reparses it. The input comes back unchanged when the names agree, and
     * null comes back when the new symbol does not parse.
     */
    public static SemesterContract withCalendarSemester(SemesterContract c, byte idx) {
        String sym1 = c.getContract().getShortName();
        String sym2 = c.getContract().getNameOfType(idx);
        if (sym1.equals(sym2)) {
            return c;
        }
        String series = formatSemester(c).substring(sym1.length());
        return parseSemester(sym2 + series);
    }

    public static ContractDetails wrapSemester(SemesterContract s,
                                               OptionRoot v,
                                               OptionType f,
                                               long p) {
        // Unwrapping first keeps OptionFuture wrappers from nesting; the new settlement, type and
        // value replace the old ones.
        if (s instanceof OptionFuture sf) {
            s = (SemesterContract) sf.getContract2();
        }
        return new OptionFuture(s, v, f, p);
    }

    /**
     * Fills a missing settlement from the instrument's chain, or else its default chain, whose
     * primary code goes into the rebuilt leg. Without a chain, or with a settlement already set,
     * the input is returned.
     */
    public static OptionFuture withResolvedSemesterScope(OptionFuture o) {
        OptionFuture res = o;
        if (o.getSettlement() == null) {
            ServerAPI srv = ServerAPI.getInstance();
            OptionChainCache oc = srv.getContractsHandler().getPerpetualMapper();
            OrderCodeEntry e = oc.findChain(o.getInstrument());
            if (e == null) {
                e = oc.getDefaultChain(o.getInstrument());
            }

            if (e != null) {
                SemesterContract con = (SemesterContract) o.getContract2();
                SemesterContract ncon = new SemesterContract(e.getPrimaryCode(), con.getSemesterCode(),
                        con.getYearCode());

                res = new OptionFuture(ncon, e.getDetails(), o.getOptionType(), o.getTimestamp());
            }
        }
        return res;
    }

    /**
     * Clears the settlement by finding the chain type whose details are the same object as the
     * settlement and switching to that entry's secondary code. The last matching entry wins; with
     * none, the input is returned.
     */
    public static OptionFuture withoutSemesterScope(OptionFuture contract) {
        OptionFuture res = contract;
        if (contract.getSettlement() != null) {
            ObjectListView opts = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper()
                    .getChainTypes(contract.getInstrument());
            if (opts != null) {
                for (int i = 0; i < opts.size(); i++) {
                    OrderCodeEntry e = (OrderCodeEntry) opts.get(i);
                    if (e.getDetails() == contract.getSettlement()) {
                        SemesterContract con = (SemesterContract) contract.getContract2();
                        SemesterContract ncon = new SemesterContract(e.getSecondaryCode(), con.getSemesterCode(),
                                con.getYearCode());
                        res = new OptionFuture(ncon, null, contract.getOptionType(),
                                contract.getTimestamp());
                    }
                }
            }
        }
        return res;
    }

    /**
     * Order matters: Q1 then Q2 gives S1 and Q3 then Q4 gives S2, while Q2 then Q1 or Q2 then Q3
     * gives null. The leg takes the first quarter's instrument, year code and, when present,
     * option details.
     */
    public static SemesterContract buildSemesterContract(QuarterLeg q1, QuarterLeg q2) {
        if (!canBuildSemester(q1, q2)) {
            return null;
        }
        SemesterCode s = null;
        try {
            if ((q1.getQuarter() == Quarter.Q1) && (q2.getQuarter() == Quarter.Q2)) {
                s = SemesterCode.S1;
            } else if ((q1.getQuarter() == Quarter.Q3) && (q2.getQuarter() == Quarter.Q4)) {
                s = SemesterCode.S2;
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, SemesterContracts.class,
                    "build contract from: " + q1 + ", " + q2);
        }
        if (s == null) {
            return null;
        }

        SemesterContract r;
        if (q1 instanceof ContractDetails od) {
            SemesterContract s1 = new SemesterContract(q1.getInstrument(), s, q1.getYearCode());
            r = new OptionFuture(s1, od.getSettlement(), od.getOptionType(), od.getTimestamp());
        } else {
            r = new SemesterContract(q1.getInstrument(), s, q1.getYearCode());
        }
        return r;
    }

    /**
     * Both legs must be timed and agree on inner instrument and year code, settlement, option type
     * and timestamp. Otherwise both must be plain and agree on instrument and year code. A mixed
     * pair never builds.
     */
    private static boolean canBuildSemester(QuarterLeg first, QuarterLeg second) {
        if ((first instanceof TimedQuarterContract oq1) && (second instanceof TimedQuarterContract oq2)) {
            if (!matchOptional(oq1.getContract2().getInstrument(), oq2.getContract2().getInstrument())) {
                return false;
            }
            if (!matchOptionalTerm(oq1.getContract2().getYearCode(), oq2.getContract2().getYearCode())) {
                return false;
            }
            if (!matchOptionalScope(oq1.getSettlement(), oq2.getSettlement())) {
                return false;
            }
            if (!sameMode(oq1.getOptionType(), oq2.getOptionType())) {
                return false;
            }
            if (!sameValue(oq1.getTimestamp(), oq2.getTimestamp())) {
                return false;
            }
            return true;
        } else if (!(first instanceof TimedQuarterContract) && !(second instanceof TimedQuarterContract)) {
            if (!matchOptional(first.getInstrument(), second.getInstrument())) {
                return false;
            }
            if (!matchOptionalTerm(first.getYearCode(), second.getYearCode())) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null-tolerant equality: two nulls match, one null does not, otherwise equals decides; the
     * next two helpers do the same.
     */
    private static boolean matchOptional(Security left, Security right) {
        if (left == null && right == null) {
            return true;
        }
        if (left != null && right != null) {
            return left.equals(right);
        }
        return false;
    }

    private static boolean matchOptionalTerm(YearCode left, YearCode right) {
        if (left == null && right == null) {
            return true;
        }
        if (left != null && right != null) {
            return left.equals(right);
        }
        return false;
    }

    private static boolean matchOptionalScope(OptionRoot left, OptionRoot right) {
        if (left == null && right == null) {
            return true;
        }
        if (left != null && right != null) {
            return left.equals(right);
        }
        return false;
    }

    private static boolean sameMode(OptionType left, OptionType right) {
        return left == right;
    }

    private static boolean sameValue(long left, long right) {
        return left == right;
    }

    /**
     * The semester label, a quote and the account year modulo 100, e.g. "'25" after the label for
     * 2025.
     */
    public static String semesterKey(SemesterContract c) {
        return c.getSemesterCode().getLabel() + "'" + String.valueOf(c.getAccount().getYear() % 100);
    }

    /**
     * Gives e.g. "Semester 2 2025" for S2, using the ordinal plus one. The string is built before
     * the builder returns to the pool.
     */
    public static String describeSemester(SemesterContract contract) {
        StringBuilder b = StringBuilderPool.borrow();
        b.append("Semester ");
        b.append(contract.getSemesterCode().ordinal() + 1);
        b.append(" ");
        b.append(contract.getAccount().getYear());
        String s = b.toString();
        StringBuilderPool.recycle(b);
        return s;
    }

}
