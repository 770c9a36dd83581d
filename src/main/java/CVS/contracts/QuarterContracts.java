/*
 * Parses, formats, compares and combines quarter legs: symbols written as a product code, a
 * quarter code Q1 to Q4 and a two-digit year, optionally with a quote before the code. Parsing
 * finds the code, rewrites the symbol as a plain 'Q' month contract for ContractConverter and
 * rebuilds a QuarterLeg. That leg is wrapped in a TimedQuarterContract when the parsed contract
 * carries option details. Formatting runs the other way: it renders month 8 and swaps the quarter
 * name back in. Parsed results share one static cache, and other helpers move legs between product
 * names or option chains or assemble a quarter from three month contracts.
 */
package CVS.contracts;

import CVS.collections.ObjectListView;
import CVS.contract.BookedContract;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.contract.ContractConverter;
import CVS.contract.ContractDetails;
import CVS.contract.ExchangesData;
import CVS.contract.FutureMonthCode;
import CVS.contract.InstrumentHolder;
import CVS.contract.OptionContract;
import CVS.contract.OptionRoot;
import CVS.contract.OptionType;
import CVS.contract.Security;
import CVS.contract.ValueCache;
import CVS.contract.YearCode;
import CVS.quotes.OptionChainCache;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

class QuarterContracts {
    /**
     * Shared by every parseQuarter call and keyed by the raw symbol; it holds only successful
     * parses.
     */
    private static ValueCache cache;

    // Returns the position of a quarter code (Q1..Q4 followed by a two digit year) in the symbol, or -1.
    public static int findQuarterCodeIndex(String s) {
        // A code needs at least one character before it, which also keeps charAt(i - 1) in range.
        // A 'Q' at index 0 is skipped.
        for (int i = s.indexOf('Q', 1); i > 0; i = s.indexOf('Q', i + 1)) {
            // Fewer than three characters after the 'Q' leave no room for a code, and any later
            // 'Q' would be even closer to the end, so the search stops.
            if (i + 3 >= s.length())
                break;

            char q = s.charAt(i + 1);
            boolean qc = (q == '1' || q == '2' || q == '3' || q == '4');
            boolean yc = Character.isDigit(s.charAt(i + 2)) && Character.isDigit(s.charAt(i + 3));
            if (!qc || !yc)
                continue;

            // A '2' quarter digit followed by three digits is not taken as a code, so in "ABQ2025"
            // the 'Q' at index 2 is skipped and the search moves on.
            if (q == '2' && i + 4 < s.length() && Character.isDigit(s.charAt(i + 4))) {
                continue;
            }

            // A quote right before the code marks it explicitly, and no product lookup is needed.
            if (s.charAt(i - 1) == '\'')
                return i;

            // Without a quote, the text before the 'Q' must be a known product and the text
            // through the year must not be one, so a product whose own name ends in such a code is
            // not split. Example: "ABQ325" returns 2 when "AB" is known and "ABQ325" is not.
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

    public static QuarterLeg parseQuarter(String symbol) {
        // Created on the first call. Only non-null results are stored, so symbols that fail to
        // parse are parsed again on every call.
        if (cache == null) {
            cache = new ValueCache(500);
        }
        QuarterLeg cached = (QuarterLeg) cache.get(symbol);
        if (cached == null) {
            cached = parseQuarterUncached(symbol);
            if (cached != null) {
                cache.put(symbol, cached);
            }
        }
        return cached;
    }

    private static QuarterLeg parseQuarterUncached(String symbol) {
        QuarterLeg result = null;
        try {
            int q = findQuarterCodeIndex(symbol);
            // q + 3 < length always holds after a successful search, which keeps the substrings in
            // range. Example: "ABQ325" gives code "Q3" and productCode "ABQ25".
            if ((q >= 0) && (q + 3 < symbol.length())) {
                String code = symbol.substring(q, q + 2);
                // Drop the quarter digit so the symbol parses as a plain 'Q' month contract
                String productCode = symbol.substring(0, q + 1) + symbol.substring(q + 2);
                ComContract instr = ContractConverter.fromGuiString(productCode);
                if (instr != null) {
                    Security contract = instr.getInstrument();
                    YearCode month = instr.getYearCode();

                    Quarter quarterCode = null;
                    if (code.equals("Q1")) {
                        quarterCode = Quarter.Q1;
                    } else if (code.equals("Q2")) {
                        quarterCode = Quarter.Q2;
                    } else if (code.equals("Q3")) {
                        quarterCode = Quarter.Q3;
                    } else if (code.equals("Q4")) {
                        quarterCode = Quarter.Q4;
                    }

                    // A parsed contract with option details keeps its settlement, option type and
                    // timestamp by wrapping the plain leg.
                    if (instr instanceof ContractDetails ed) {
                        QuarterLeg r = new QuarterLeg(contract, quarterCode, month);

                        result = new TimedQuarterContract(r, ed.getSettlement(), ed.getOptionType(),
                                ed.getTimestamp());
                    } else {
                        result = new QuarterLeg(contract, quarterCode, month);
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure, including one thrown inside ContractConverter, is reported and yields
            // null instead of propagating.
            ErrorReporter.report(t, QuarterContracts.class, "Quarter contract builder - parse: " + symbol);
        }
        return result;
    }

    /**
     * Renders the leg as month 8 of its year, then replaces the first "Q" plus year with the
     * quarter name plus year; the replacement expects month 8 to render with the letter Q.
     * Example: Q3 in 2025 turns "ABQ25" into "ABQ325". Returns null when that text is not in the
     * rendered string.
     */
    public static String formatQuarter(QuarterLeg contract) {
        String result = null;
        String prefix;

        if (contract instanceof TimedQuarterContract oq) {
            BookedContract instr = new BookedContract(oq.getInstrument(), new FutureMonthCode(8), oq.getYearCode());
            prefix = ContractConverter
                    .toGuiString(new OptionContract(instr, oq.getSettlement(), oq.getOptionType(), oq.getTimestamp()));
        } else {
            BookedContract instr = new BookedContract(contract.getInstrument(), new FutureMonthCode(8),
                    contract.getYearCode());
            prefix = ContractConverter.toGuiString(instr);
        }

        String quarterName = null;
        switch (contract.getQuarter()) {
            case Q1:
                quarterName = "Q1";
                break;
            case Q2:
                quarterName = "Q2";
                break;
            case Q3:
                quarterName = "Q3";
                break;
            case Q4:
                quarterName = "Q4";
                break;
            default:
                break;
        }
        if (quarterName != null) {
            // The year is the plain remainder modulo 100 with no padding: 2025 gives "25" and 2005
            // gives "5".
            String code = String.valueOf(contract.getYearCode().getYear() % 100);
            String expCode = "Q" + code;
            int pos = prefix.indexOf(expCode);
            if (pos >= 0) {
                String s = prefix.substring(0, pos) + quarterName + code + prefix.substring(pos + expCode.length());
                result = s;
            }
        }
        return result;
    }

    /**
     * Two legs match when their type-2 product names, quarters and accounts are equal and they are
     * both timed or both plain. Timed legs must also share a settlement (both null or equal),
     * option type and timestamp.
     */
    public static boolean isSameQuarter(QuarterLeg c1, QuarterLeg c2) {
        Security s1 = c1.getContract();
        Security s2 = c2.getContract();
        if (!s1.getNameOfType((byte) 2).equals(s2.getNameOfType((byte) 2))) {
            return false;
        }
        if (c1.getQuarter() != c2.getQuarter()) {
            return false;
        }
        if (!c1.getAccount().equals(c2.getAccount())) {
            return false;
        }

        if (c1 instanceof TimedQuarterContract != c2 instanceof TimedQuarterContract) {
            return false;
        }

        if (c1 instanceof TimedQuarterContract) {
            TimedQuarterContract oc1 = (TimedQuarterContract) c1;
            TimedQuarterContract oc2 = (TimedQuarterContract) c2;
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
     * Moves a leg to another name of the same product. The formatted symbol, minus as many leading
     * characters as the short name has, is appended to the name of type idx and reparsed. Example:
     * short "AB", other "XAB" and formatted "ABQ325" give "XABQ325". The same object comes back
     * when both names agree, and null when the new symbol does not parse.
     */
    public static QuarterLeg withCalendar(QuarterLeg contract, byte idx) {
        String sym1 = contract.getContract().getShortName();
        String sym2 = contract.getContract().getNameOfType(idx);
        if (sym1.equals(sym2)) {
            return contract;
        }
        String series = formatQuarter(contract).substring(sym1.length());
        return parseQuarter(sym2 + series);
    }

    public static ContractDetails wrapQuarter(QuarterLeg contract,
                                              OptionRoot set,
                                              OptionType f,
                                              long strike) {
        // An already timed leg is unwrapped to its inner leg first, so wrappers never nest and the
        // new settlement, type and strike replace the old ones.
        if (contract instanceof TimedQuarterContract oq) {
            contract = (QuarterLeg) oq.getContract2();
        }
        return new TimedQuarterContract(contract, set, f, strike);
    }

    /**
     * Changes only a leg without a settlement. The chain found for its instrument, or else the
     * default chain, supplies the primary code for a rebuilt leg, and the chain's details become
     * the settlement. With no chain, or with a settlement already set, the input is returned
     * unchanged.
     */
    public static TimedQuarterContract withResolvedScope(TimedQuarterContract o) {
        TimedQuarterContract res = o;
        if (o.getSettlement() == null) {
            ServerAPI srv = ServerAPI.getInstance();
            OptionChainCache oc = srv.getContractsHandler().getPerpetualMapper();
            OrderCodeEntry c = oc.findChain(o.getInstrument());
            if (c == null) {
                c = oc.getDefaultChain(o.getInstrument());
            }

            if (c != null) {
                QuarterLeg con = (QuarterLeg) o.getContract2();
                QuarterLeg ncon = new QuarterLeg(c.getPrimaryCode(), con.getQuarter(), con.getYearCode());

                res = new TimedQuarterContract(ncon, c.getDetails(),
                        o.getOptionType(), o.getTimestamp());
            }
        }
        return res;
    }

    /**
     * Among the instrument's chain types, the entry whose details are the same object as the
     * settlement (identity, not equals) supplies the secondary code, and the rebuilt leg has no
     * settlement. If several entries match, the last one wins; if none match, the input is
     * returned.
     */
    public static TimedQuarterContract withoutScope(TimedQuarterContract contract) {
        TimedQuarterContract res = contract;
        if (contract.getSettlement() != null) {
            ObjectListView opts = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper()
                    .getChainTypes(contract.getInstrument());
            if (opts != null) {
                for (int i = 0; i < opts.size(); i++) {
                    OrderCodeEntry e = (OrderCodeEntry) opts.get(i);
                    if (e.getDetails() == contract.getSettlement()) {
                        QuarterLeg con = (QuarterLeg) contract.getContract2();
                        QuarterLeg ncon = new QuarterLeg(e.getSecondaryCode(), con.getQuarter(), con.getYearCode());
                        res = new TimedQuarterContract(ncon, null, contract.getOptionType(),
                                contract.getTimestamp());
                    }
                }
            }
        }
        return res;
    }

    /**
     * Checks that f and s, and then s and t, can chain, then returns the first Quarter whose
     * months at positions 0, 1 and 2 equal the pricing of f, s and t in that order. The result is
     * null when a check fails or no quarter matches, and a failure during matching is reported and
     * also gives null.
     */
    public static Quarter buildQuarterContract(Contract f, Contract s, Contract t) {
        if (!canChainQuarters(f, s)) {
            return null;
        }
        if (!canChainQuarters(s, t)) {
            return null;
        }
        Quarter r = null;
        try {
            for (Quarter q : Quarter.values()) {
                if (!q.monthAt(0).equals(f.getPricing())) {
                    continue;
                }
                if (!q.monthAt(1).equals(s.getPricing())) {
                    continue;
                }
                if (!q.monthAt(2).equals(t.getPricing())) {
                    continue;
                }
                r = q;
                break;
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, QuarterContracts.class,
                    "can build contract from: " + f + ", " + s + ", " + t);
        }
        return r;
    }

    /**
     * The quarter takes the first contract's instrument, year code and, if present, option
     * details; the other two were checked to match.
     */
    public static QuarterLeg buildWrappedQuarter(Contract f, Contract s, Contract t) {
        QuarterLeg result = null;
        Quarter quarter = buildQuarterContract(f, s, t);
        if (quarter != null) {
            if (f instanceof ContractDetails od) {
                QuarterLeg con = new QuarterLeg(f.getInstrument(), quarter, f.getYearCode());
                result = new TimedQuarterContract(con, od.getSettlement(),
                        od.getOptionType(), od.getTimestamp());
            } else {
                result = new QuarterLeg(f.getInstrument(), quarter, f.getYearCode());
            }
        }
        return result;
    }

    /**
     * The details branch is tried first, comparing inner instruments and year codes plus
     * settlement, option type and timestamp. Instrument holders are compared on instrument and
     * settings only. Pairs that fit neither branch cannot chain.
     */
    private static boolean canChainQuarters(Contract first, Contract second) {
        if ((first instanceof ContractDetails oc1) && (second instanceof ContractDetails oc2)) {
            if (!matchOptional(oc1.getContract2().getInstrument(), oc2.getContract2().getInstrument())) {
                return false;
            }
            if (!matchOptionalTerm(oc1.getContract2().getYearCode(), oc2.getContract2().getYearCode())) {
                return false;
            }
            if (!matchOptionalScope(oc1.getSettlement(), oc2.getSettlement())) {
                return false;
            }
            if (!sameMode(oc1.getOptionType(), oc2.getOptionType())) {
                return false;
            }
            if (!sameValue(oc1.getTimestamp(), oc2.getTimestamp())) {
                return false;
            }
            return true;
        } else if ((first instanceof InstrumentHolder q1) && (second instanceof InstrumentHolder q2)) {
            if (!matchOptional(q1.getInstrument(), q2.getInstrument())) {
                return false;
            }
            if (!matchOptionalTerm(q1.getSettings(), q2.getSettings())) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null-tolerant equality: two nulls match, one null does not, otherwise equals decides; the
     * next two helpers follow the same rule.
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
     * The quarter label, a quote and the account year modulo 100, e.g. "'25" after the label for
     * 2025.
     */
    public static String quarterKey(QuarterLeg c) {
        return c.getQuarter().getLabel() + "'" + String.valueOf(c.getAccount().getYear() % 100);
    }

    /**
     * Gives e.g. "Quarter 3 2025", numbering by enum ordinal plus one. The string is taken before
     * the builder goes back to the pool, where it may be reused.
     */
    public static String describeQuarter(QuarterLeg contract) {
        StringBuilder b = StringBuilderPool.borrow();
        b.append("Quarter ");
        b.append(contract.getQuarter().ordinal() + 1);
        b.append(" ");
        b.append(contract.getAccount().getYear());
        String s = b.toString();
        StringBuilderPool.recycle(b);
        return s;
    }

}
