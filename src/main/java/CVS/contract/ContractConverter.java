/*
 * Converts contracts to and from two text forms, a GUI form and a server form, and derives related
 * contracts such as perpetual, index, option, OTC and explicit-exchange variants. Parsing
 * normalises the text for its side and splits off an exchange fragment: on the GUI side it follows
 * the last dot, on the server side it precedes the first dot. The rest goes to parseSymbol, which
 * picks a specialised parser from the last character and parses the shorter prefix again with
 * strict set. Parsed results are memoised per side in two lazily created caches, and building runs
 * through buildRepresentation with per-side flags. Failures inside parsing and building are
 * caught, reported to ErrorReporter and turned into null or a fallback value rather than thrown.
 */
package CVS.contract;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.OptionChainCache;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class ContractConverter extends LifecycleObject {

    /**
     * Private, so the class is used only through its static methods.
     */
    private ContractConverter() {
    }

    /**
     * Re-initialises the OTC manager singleton. Both parse caches are left untouched, so text
     * parsed before the reset, including '.OTC' text whose result depends on whether the manager
     * is enabled, stays cached until releaseCaches is called.
     */
    public static void resetState() {
        OtcManager manager = OtcManager.getInstance();
        manager.init();
    }

    /**
     * Releases both parse caches and clears the fields, so the next lookup on either side starts a
     * fresh, empty cache.
     */
    public static void releaseCaches() {
        if (guiCache != null) {
            guiCache.release();
            guiCache = null;
        }
        if (serverCache != null) {
            serverCache.release();
            serverCache = null;
        }
    }

    /**
     * GUI sides
     */
    private static ValueCache guiCache = null;

    /**
     * GUI text is looked up in guiCache, created on first use. On a miss the text is parsed, any
     * failure is reported, and the result is stored; that result is null when parsing failed.
     * Because a null lookup counts as a miss, text that does not parse is parsed again on every
     * call.
     */
    public static ComContract fromGuiString(String s) {
        ComContract g = null;
        if (guiCache == null) {
            guiCache = new ValueCache();
        }
        g = (ComContract) guiCache.get(s);
        if (g != null) // perfect match
        {
            return g;
        } else {
            try {
                g = fromGUISideStrToContract(s);
            } catch (Throwable t) {
                ErrorReporter.report(t, ContractConverter.class, "fromGUISideStrToContract : " + (s == null ? "null" : s));
            }
            guiCache.put(s, g);
            return g;
        }
    }

    /**
     * A null contract yields null without building, and a failure while building is reported and
     * also yields null.
     */
    public static String toGuiString(ComContract c) {
        try {
            return c == null ? null : buildGuiString(c);
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "fromContractToGUISideStr");
            return null;
        }
    }

    public static boolean isGuiStringValid(String s) {
        return true;
    }

    /**
     * Server sides
     */
    private static ValueCache serverCache = null;

    /**
     * Same cache-then-parse path as fromGuiString, using serverCache and the server-side parser.
     * serverCache is shared with isServerStringValid.
     */
    public static ComContract fromServerString(String s) {
        ComContract g = null;
        if (serverCache == null) {
            serverCache = new ValueCache();
        }
        g = (ComContract) serverCache.get(s);
        if (g != null) // perfect match
        {
            return g;
        } else {
            try {
                g = fromServerSideStrToContract(s);
            } catch (Throwable t) {
                ErrorReporter.report(t, ContractConverter.class, "fromServerSideStrToContract : " + (s == null ? "null" : s));
            }
            serverCache.put(s, g);
            return g;
        }
    }

    public static String toServerString(ComContract c) {
        try {
            return c == null ? null : buildServerString(c);
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "fromContractToServerSideStr");
            return null;
        }
    }

    /**
     * Valid means the text parses to a contract. The outcome is stored in the same serverCache, so
     * a later fromServerString on the same text reuses the parse.
     */
    public static boolean isServerStringValid(String s) {
        ComContract g = null;
        if (serverCache == null) {
            serverCache = new ValueCache();
        }
        g = (ComContract) serverCache.get(s);
        if (g != null) {
            return true;
        } else {
            try {
                g = fromServerSideStrToContract(s);
            } catch (Throwable t) {
                ErrorReporter.report(t, ContractConverter.class, "isServerSideStr : " + (s == null ? "null" : s));
            }
            serverCache.put(s, g);
            return g != null;
        }
    }

    /**
     * Shorter names
     */
    public static ComContract parseContract(String s) {
        // The short names all map to the server form, not the GUI form.
        return fromServerString(s);
    }

    public static String formatContract(ComContract c) {
        return toServerString(c);
    }

    public static boolean isContractString(String s) {
        return isServerStringValid(s);
    }

    /**
     * --------------------------------------------------------- | GUI side
     * contract conversions (in) | ---------------------------------------------------------
     */
    private static char[] GUI_SUFFIXES = {'\'', '.'};

    /**
     * Parses GUI text in this order. The input is upper-cased and an optional one-letter prefix is
     * removed, then one trailing separator. A trailing '.OTC' is handled by parsing the rest and
     * wrapping it. A known exchange code after the last dot is split off before parseSymbol runs
     * with strict off. The separators are the apostrophe and the dot, the same characters the GUI
     * builder inserts.
     */
    private static ComContract fromGUISideStrToContract(String s) {
        char[] suffixes = GUI_SUFFIXES;
        String name = s.toUpperCase();

        // Drops a leading 'F.' or 'I.' when a non-digit follows, so 'F.ABC' becomes 'ABC' while
        // 'F.5' is kept. The length test guarantees that the third character exists.
        if ((name.length() > 2 && name.charAt(1) == '.') && (name.charAt(0) == 'F' || name.charAt(0) == 'I') && !Character.isDigit(name.charAt(2))) {
            name = name.substring(2);
        }

        // Only one trailing separator is removed here, and parseSymbol removes at most one more.
        if (name.length() > 0) {
            char last = name.charAt(name.length() - 1);
            for (int i = 0; i < suffixes.length; i++) {
                if (last == suffixes[i]) {
                    name = name.substring(0, name.length() - 1);
                    break;
                }
            }
        }

        // The length test requires at least one character before '.OTC'. With the OTC manager
        // enabled, the remainder is parsed recursively and wrapped by createContract. If either
        // step gives null, the whole result is null rather than falling back to ordinary parsing.
        // With the manager disabled, '.OTC' is treated below like any other dot fragment.
        if (name.length() > ".OTC".length()) {
            OtcManager util = OtcManager.getInstance();
            if (util.isEnabled() && name.endsWith(".OTC")) {
                ComContract g = fromGUISideStrToContract(name.substring(0, name.length() - ".OTC".length()));
                if (g != null) {
                    WrappedContract2 t = util.createContract(g);
                    if (t != null) {
                        return (ComContract) t;
                    }
                }
                return null;
            }
        }
        Exchange dataProvider = null;
        if (name.length() > 0) {
            // lastIndexOf is used, so in 'ABC.X.Y' only 'Y' is tried as an exchange code. If it is
            // not a known exchange, the dot stays in the name and dataProvider stays null.
            int firstDotIndex = name.lastIndexOf('.');
            if (firstDotIndex > 0) {
                String fragment = name.substring(firstDotIndex + 1);
                // try to find an exchange for that fragment...
                dataProvider = ExchangesData.getInstance().findExchangeByType(fragment, AssetClass.COM);
                // if not, dont touch it, no suffix
                if (dataProvider != null) {
                    name = name.substring(0, firstDotIndex);
                }
            }
        }

        if (name.length() == 0) {
            return null;
        }

        // Top-level parses run with strict off; the specialised parsers pass true when they
        // reparse a prefix.
        return parseSymbol(dataProvider, name, false, suffixes);
    }

    /**
     * --------------------------------------------------------- | server side
     * contract conversions |
     * ---------------------------------------------------------
     */
    private static char[] SERVER_SUFFIXES = {'\'', '.'};

    /**
     * Parses server text as given, with no case change. An optional exchange code comes before the
     * first dot, the mirror of the GUI form where the exchange follows the last dot. If that
     * prefix is not a known exchange, the whole string, dot included, goes to parseSymbol.
     */
    private static ComContract fromServerSideStrToContract(String s) {
        char[] suffixes = SERVER_SUFFIXES;
        String name = s;

        Exchange dataProvider = null;
        if (name.length() > 0) {
            int firstDotIndex = name.indexOf('.');
            if (firstDotIndex > 0) {
                String fragment = name.substring(0, firstDotIndex);
                // try to find an exchange for that fragment...
                dataProvider = ExchangesData.getInstance().findExchangeByType(fragment, AssetClass.COM);
                // if not, dont touch it, no suffix
                if (dataProvider != null) {
                    name = name.substring(firstDotIndex + 1);
                }
            }
        }

        // Reached when nothing remains after the exchange code, as for 'X.' with X a known
        // exchange.
        if (name.length() == 0) {
            return null;
        }

        return parseSymbol(dataProvider, name, false, suffixes);
    }

    /**
     * Symbol parse implementation
     */
    private static ComContract parseSymbol(Exchange dataProvider, final String symbol, final boolean strict, final char[] suffixes) {
        // Central dispatcher. After one trailing separator is removed, a name that is itself a
        // product code goes to parseSymbolContract. Otherwise the last character selects the form:
        // '-' a perpetual, a cash code an index, a month code a current-year month, 'D' a maturity
        // start, 'P', 'C' or 'O' an option type, a closing brace an option chain, and anything
        // else a numeric tail.
        if (symbol.length() == 0) {
            return null;
        }

        String name = symbol;
        char last = name.charAt(name.length() - 1);
        for (int i = 0; i < suffixes.length; ++i) {
            if (last == suffixes[i]) {
                name = name.substring(0, name.length() - 1);
                break;
            }
        }
        if (name.length() == 0) {
            return null;
        }

        // The direct product match is tried before any suffix rule; only parseSymbolContract may
        // still split such a name.
        Security sid = ExchangesData.getInstance().getProductByCode(dataProvider, name);
        if (sid != null) {
            return parseSymbolContract(dataProvider, name, strict, suffixes, sid);
        }

        // Every suffix rule needs a root before the last character, so a single character that is
        // not a product yields null. This test also guarantees that charAt(length - 2) exists in
        // the parsers below.
        if (name.length() < 2) {
            return null;
        } else {
            final String suffix = name.substring(name.length() - 1);
            if (suffix.equals("-")) {
                return parsePerpetual(dataProvider, name, strict, suffixes, sid);
            } else if (FutureMonthCode.isCashCode(suffix)) {
                return parseMonthly(dataProvider, name, strict, suffixes, sid);
            } else if (FutureMonthCode.isValidCode(suffix)) {
                // Unlike the other letter branches, a failed month reading is not final, and the
                // name is then tried as a numeric tail.
                ComContract result = parseMonthSymbol(dataProvider, name, strict, suffixes, sid, suffix);
                if (result != null) {
                    return result;
                }
            } else if (suffix.equals("D")) {
                return parseMaturityStart(dataProvider, name, strict, suffixes, sid);
            } else if (suffix.equals(OptionType.P.toString()) || suffix.equals(OptionType.C.toString()) || suffix.equals("O")) {
                return parseOptionType(dataProvider, name, strict, suffixes, sid, suffix);
            } else {
                int start = name.lastIndexOf('{');
                int end = name.lastIndexOf('}');
                // An opening brace after the last closing one, or with no closing one, means an
                // unfinished chain name. It is cut off and the prefix is parsed again.
                if (start > end) {
                    return parseSymbol(dataProvider, name.substring(0, start), strict, suffixes);
                } else if (start >= 0) {
                    if (end == name.length() - 1) {
                        return parseOptionChain(dataProvider, name, strict, suffixes, sid, start, end);
                    }
                }
            }
        }

        return parseNumeral(dataProvider, name, strict, suffixes, sid);
    }

    /**
     * Called when the whole name is a product code. In strict mode, used for a reparsed prefix, it
     * first tries the last character as a cash or month code on the shorter product. It then tries
     * root, month letter and two-digit year, and finally returns the plain product through
     * contractFor.
     */
    private static ComContract parseSymbolContract(Exchange dataProvider, String name, boolean strict, char[] suffixes, Security sid) {
        try {
            ExchangesData f = ExchangesData.getInstance();

            if (strict) {
                String fragment = name.substring(0, name.length() - 1);
                Security s2 = f.getProductByCode(dataProvider, fragment);
                if (s2 != null) {
                    String wName = name.substring(name.length() - 1);
                    if (FutureMonthCode.isCashCode(wName)) {
                        Security resolved = f.resolveProductForExchange(dataProvider, fragment);
                        return new IndexContract(resolved);
                    } else if (FutureMonthCode.isValidCode(wName)) {
                        return new BookedContract(s2, new FutureMonthCode(wName), YearCode.current());
                    }
                }
            }

            // Assume month + year
            //
            if (name.length() > 3) {
                // For 'ABCX05', with 'X' a month code and 'ABC' a product, wName is 'ABC', mName
                // is 'X' and yName is '05', which becomes year 5.
                String wName = name.substring(0, name.length() - 3);
                String mName = name.substring(name.length() - 3, name.length() - 2);
                String yName = name.substring(name.length() - 2);
                if (FutureMonthCode.isValidCode(mName) && Character.isDigit(yName.charAt(0)) && Character.isDigit(yName.charAt(1))) {
                    Security s2 = f.getProductByCode(dataProvider, wName);
                    if (s2 != null) {
                        if (yName.charAt(0) == '0') {
                            yName = yName.substring(1);
                        }
                        final int year = Integer.parseInt(yName);
                        return new BookedContract(s2, new FutureMonthCode(mName), new YearCode(year));
                    }
                }
            }

            return contractFor(sid);
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "CNT - parse symbol contract");
            return null;
        }
    }

    private static ComContract parsePerpetual(Exchange dataProvider, final String name, final boolean strict, final char[] suffixes, Security sid) {
        try {
            ExchangesData f = ExchangesData.getInstance();
            // Check if a suffix was used
            //
            int suffixIndex = -1;
            // Takes the right-most position of any separator character.
            for (int i = 0; i < suffixes.length; ++i) {
                suffixIndex = Math.max(suffixIndex, name.lastIndexOf(suffixes[i]));
            }
            // Index 0 is not accepted as a separator, because a root must precede it. With a
            // separator, 'ABC'12-' gives root 'ABC' and count 12, and a count that is not numeric
            // stays 0.
            if (suffixIndex > 0) {
                // Suffix
                //
                String wName = name.substring(0, suffixIndex);
                String fName = name.substring(suffixIndex + 1, name.length() - 1);
                final Security s2 = f.getProductByCode(dataProvider, wName);
                if (s2 != null) {
                    int factor = 0;
                    try {
                        factor = Integer.parseInt(fName);
                    } catch (Throwable t) {
                    }
                    return new CountedWrapper(s2, factor);
                }
                return null;
            }
            // Check if a number is placed at the end
            //
            String withoutPerpetual = name.substring(0, name.length() - 1);
            // Without a separator, the digits before '-' are split from the root by scanning
            // leftwards for the longest prefix that is a product.
            int start = withoutPerpetual.length();
            // Each step removes one trailing digit and tests the prefix. For 'AB12' with 'AB1' a
            // product, the remainder '2' is non-zero, so the loop stops with root 'AB1' and count
            // 2.
            for (; start > 0 && Character.isDigit(withoutPerpetual.charAt(start - 1)); --start) {
                if (f.getProductByCode(dataProvider, withoutPerpetual.substring(0, start)) != null) {
                    // If only zeros follow the matched prefix, the digits are reread as part of
                    // the count. For 'AB10' with 'AB1' a product, the scan steps back over '1',
                    // and if 'AB' is a known symbol it reads root 'AB' and count 10.
                    boolean parseFurther = true;
                    for (int i = start; i < withoutPerpetual.length(); ++i) {
                        if (withoutPerpetual.charAt(i) != '0') {
                            parseFurther = false;
                            break;
                        }
                    }
                    if (parseFurther) {
                        for (--start; start >= 0; --start) {
                            if (!Character.isDigit(withoutPerpetual.charAt(start))
                                    || isKnownSymbol(withoutPerpetual.substring(0, start))) {
                                break;
                            }
                        }
                        // The step-back ends on a non-digit when no shorter known symbol was
                        // found, and the name is then rejected. isKnownSymbol looks up by id,
                        // without the exchange.
                        if (start < 0 || !Character.isDigit(withoutPerpetual.charAt(start))) {
                            return null;
                        }
                    }
                    break;
                }
            }

            // Check down to the beginning
            //
            int factor = 0;
            // When no digits precede '-', the parse fails and the count stays 0, so 'ABC-' with
            // 'ABC' a product gives a wrapper with count 0.
            try {
                factor = Integer.parseInt(withoutPerpetual.substring(start, withoutPerpetual.length()));
            } catch (Throwable t) {
            }
            final Security s2 = f.getProductByCode(dataProvider, withoutPerpetual.substring(0, start));
            if (s2 != null) {
                return new CountedWrapper(s2, factor);
            }
            return null;
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "CNT - parse contract - perpetual");
            return null;
        }
    }

    /**
     * The last character is a cash code. It is removed together with one separator directly before
     * it, so 'ABC'X' and 'ABCX' both look up 'ABC', resolved for the exchange, and yield an index
     * contract.
     */
    private static ComContract parseMonthly(Exchange dataProvider, String name, boolean strict, char[] suffixes, Security sid) {
        try {
            ExchangesData f = ExchangesData.getInstance();

            int end = name.length() - 1;
            for (int i = 0; i < suffixes.length; ++i) {
                if (name.charAt(end - 1) == suffixes[i]) {
                    --end;
                    break;
                }
            }

            Security s2 = f.resolveProductForExchange(dataProvider, name.substring(0, end));
            if (s2 != null) {
                return new IndexContract(s2);
            }
            return null;
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "CNT - parse contract - month");
            return null;
        }
    }

    /**
     * Same trimming as parseMonthly, but the root is looked up by code and the result is a month
     * contract in the current year. A null here lets parseSymbol try the numeric tail instead.
     */
    private static ComContract parseMonthSymbol(Exchange dataProvider, final String name, final boolean strict, final char[] suffixes, final Security sid, final String monthName) {
        try {
            ExchangesData f = ExchangesData.getInstance();

            int end = name.length() - 1;
            for (int i = 0; i < suffixes.length; ++i) {
                if (name.charAt(end - 1) == suffixes[i]) {
                    --end;
                    break;
                }
            }

            Security s2 = f.getProductByCode(dataProvider, name.substring(0, end));
            if (s2 != null) {
                return new BookedContract(s2, new FutureMonthCode(monthName), YearCode.current());
            }
            return null;
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "CNT - parse contract - month");
            return null;
        }
    }

    /**
     * Handles a trailing 'D' that opens a maturity day. The prefix must strictly parse to a month
     * contract, which is copied with a reference maturity of day 0. The day digits after 'D' are
     * applied later by parseNumeral, which finds this reference and replaces the day, so
     * '<contract>D12' ends with day 12.
     */
    private static ComContract parseMaturityStart(Exchange dataProvider, final String name, final boolean strict, final char[] suffixes, final Security sid) {
        try {
            int start = name.lastIndexOf('{');
            int end = name.lastIndexOf('}');
            // Same unfinished-brace check as in parseSymbol.
            if (start > end) {
                return parseSymbol(dataProvider, name.substring(0, start), strict, suffixes);
            }

            // 'D' should be last
            //
            ComContract bc = parseSymbol(dataProvider, name.substring(0, name.length() - 1), true, suffixes);
            if (bc == null) {
                return null;
            }
            if (!(bc instanceof BookedContract)) {
                return null;
            }

            BookedContract fc = (BookedContract) bc;
            Maturity ref = new Maturity(fc.getYearCode(), fc.getMonthCode(), 0);
            return new BookedContract(fc.getInstrument(), fc.getMonthCode(), fc.getYearCode(), ref);
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "CNT - parse contract - maturity start");
            return null;
        }
    }

    /**
     * Handles a trailing 'P', 'C' or 'O'. The letter and one separator before it are removed, the
     * rest must strictly parse, and an option with strike 0 is built; 'O' leaves the option type
     * null. A month contract keeps its maturity reference if it has one. An option-style contract
     * contributes its underlying month contract plus either its reference or, failing that, its
     * chain root.
     */
    private static ComContract parseOptionType(Exchange dataProvider, final String name, final boolean strict, final char[] suffixes, final Security sid, final String typeName) {
        try {
            int start = name.lastIndexOf('{');
            int end = name.lastIndexOf('}');
            if (start > end) {
                return parseSymbol(dataProvider, name.substring(0, start), strict, suffixes);
            }

            // 'P', 'C', 'O' should be last
            //
            int wEnd = name.length() - 1;
            for (int i = 0; i < suffixes.length; ++i) {
                if (name.charAt(wEnd - 1) == suffixes[i]) {
                    --wEnd;
                    break;
                }
            }

            ComContract bc = parseSymbol(dataProvider, name.substring(0, wEnd), true, suffixes);
            if (bc == null) {
                return null;
            }
            // The BookedContract test is made first, so a result of both kinds takes this branch.
            if (bc instanceof BookedContract) {
                BookedContract fc = (BookedContract) bc;
                OptionType type = null;
                if (typeName.equals(OptionType.P.toString())) {
                    type = OptionType.P;
                } else if (typeName.equals(OptionType.C.toString())) {
                    type = OptionType.C;
                }
                Maturity ref = null;
                if (bc instanceof Referenceable) {
                    ref = ((Referenceable) bc).getReference();
                }
                if (ref != null) {
                    return new OptionContract(fc, ref, type, 0);
                }
                return new OptionContract(fc, type, 0);
            } else if (bc instanceof ContractDetails) {
                ContractDetails oc = (ContractDetails) bc;
                // The underlying is cast to a month contract. If it is another type the cast
                // throws, and the catch below returns null.
                BookedContract fc = (BookedContract) oc.getContract2();
                OptionType type = null;
                if (typeName.equals(OptionType.P.toString())) {
                    type = OptionType.P;
                } else if (typeName.equals(OptionType.C.toString())) {
                    type = OptionType.C;
                }
                OptionRoot chainType = oc.getSettlement();
                Maturity ref = null;
                if (oc instanceof Referenceable) {
                    ref = ((Referenceable) oc).getReference();
                }
                if (ref != null) {
                    return new OptionContract(fc, ref, type, 0);
                } else if (chainType != null) {
                    return new OptionContract(fc, chainType, type, 0);
                } else {
                    return new OptionContract(fc, type, 0);
                }
            } else {
                return null;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "CNT - parse contract - option type");
            return null;
        }
    }

    /**
     * Handles a name ending in '{root}'. The part before the brace must strictly parse to a month
     * contract. The upper-cased name inside is tried first as a known OptionRoot, then against the
     * chain the perpetual mapper reports for that contract, and then against each chain type
     * listed for it. The first match yields a chain option with no type and strike 0, and no match
     * yields null.
     */
    private static ComContract parseOptionChain(Exchange dataProvider, final String name, final boolean strict, final char[] suffixes, final Security sid, final int start, final int end) {
        try {
            // '{xyz}' must have brackets at the end
            //
            ComContract bc = parseSymbol(dataProvider, name.substring(0, start), true, suffixes);
            if (bc == null) {
                return null;
            }
            if (!(bc instanceof BookedContract)) {
                return null;
            }

            String chainTypeName = name.substring(start + 1, end).toUpperCase();
            final OptionRoot chainType = OptionRoot.find(chainTypeName);
            if (chainType != null) {
                return new OptionContract((BookedContract) bc, chainType, null, 0);
            }

            OptionChainCache r = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper();
            OrderCodeEntry chain = r.getChainOf(bc);

            OrderCodeEntry oce = null;
            if (chain != null && chain.getDetails().toString().equals(chainTypeName)) {
                oce = chain;
            }
            OptionRoot chainTypeObject = oce != null ? oce.getDetails() : null;
            if (chainTypeObject == null) {
                ObjectListView ocl = r.getChainTypesFor(bc);
                if (ocl != null) {
                    for (int i = 0; i < ocl.size(); ++i) {
                        oce = (OrderCodeEntry) ocl.get(i);
                        if (oce.getDetails().toString().equals(chainTypeName)) {
                            chainTypeObject = oce.getDetails();
                            break;
                        }
                    }
                }
            }
            if (chainTypeObject != null) {
                return new OptionContract((BookedContract) bc, chainTypeObject, null, 0);
            }
            return null;
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "CNT - parse contract - option chain");
            return null;
        }
    }

    /**
     * Reads a trailing number, with an optional 'N' after it and an optional '-' before it, each
     * negating the value. The rest is then parsed strictly, and the number is applied by context:
     * the strike of a typed option, the maturity day of a contract with a reference, or the year
     * of a plain month contract.
     */
    private static ComContract parseNumeral(Exchange dataProvider, String name, boolean strict, char[] suffixes, Security sid) {
        try {
            // Check if the remainder is a number
            //
            int wLength = name.length() - 1;
            boolean relative = false;
            // 'N' marks a relative strike, which is how both builders write one since neither sets
            // forceSuffix. A value of 1250 followed by 'N' becomes -1250.
            if (name.charAt(wLength) == 'N') {
                relative = true;
                --wLength;
            }
            int numeralStart = -1;
            for (int i = wLength; i >= 0; --i) {
                char c = name.charAt(i);
                if (c >= '0' && c <= '9') {
                    numeralStart = i;
                } else {
                    break;
                }
            }
            // Null when no digits end the name, or when the name is only digits and has no root.
            if (numeralStart <= 0) {
                return null;
            }
            // Skip leading zeros of the number
            int digitsStart = numeralStart;
            // Leading zeros are skipped but the final digit is always kept, so '0001250' reads
            // 1250 and '000' reads 0; this undoes the server form's seven-digit padding.
            for (int i = numeralStart; i < wLength; ++i) {
                if (name.charAt(i) == '0') {
                    ++digitsStart;
                } else {
                    break;
                }
            }

            String xyName = name.substring(digitsStart, wLength + 1);
            int factor = 0;
            try {
                // A number too large for int makes parseInt fail, and the name is rejected.
                factor = Integer.parseInt(xyName);
            } catch (NumberFormatException n) {
                return null;
            }
            if (relative) {
                factor = -factor;
            }
            int wEnd = numeralStart;
            // A minus before the digits also negates, so combined with 'N' the two signs cancel.
            if (name.charAt(wEnd - 1) == '-') {
                factor = -factor;
                --wEnd;
            }
            for (int i = 0; i < suffixes.length; ++i) {
                if (name.charAt(wEnd) == suffixes[i]) {
                    --wEnd;
                    break;
                }
            }

            ComContract bc = parseSymbol(dataProvider, name.substring(0, wEnd), true, suffixes);
            if (bc == null) {
                return null;
            }
            // For an option parsed from the prefix: with both a reference and a type, the number
            // is the strike. With a reference but no type, it is the maturity day and the previous
            // strike is kept. Without a reference, it is the strike on the option's chain root,
            // which may be null.
            if (bc instanceof OptionContract) {
                OptionContract oc = (OptionContract) bc;
                BookedContract fc = (BookedContract) oc.getContract2();
                OptionRoot chainType = oc.getSettlement();
                Maturity ref = oc.getReference();
                OptionType type = oc.getOptionType();
                final long currentStrike = oc.getTimestamp();

                if (ref != null) {
                    if (type != null) {
                        return new OptionContract(fc, ref, type, factor);
                    }
                    // Maturity instead of factor
                    //
                    ref = new Maturity(ref.getCalendar(), ref.getMonth(), factor);
                    return new OptionContract(fc, ref, type, currentStrike);
                }
                return new OptionContract(fc, chainType, type, factor);
            } else if (bc instanceof BookedContract) {
                // A month contract with a reference takes the number as its maturity day.
                // Otherwise the number becomes the year code, built with a PlatformCenturyRule for
                // the instrument.
                BookedContract bk = (BookedContract) bc;
                Maturity ref = bk.getReference();
                if (ref != null) {
                    ref = new Maturity(ref.getCalendar(), ref.getMonth(), factor);
                    return new BookedContract(bk.getInstrument(), bk.getMonthCode(), bk.getYearCode(), ref);
                }
                return new BookedContract(bc.getInstrument(), bc.getMonthCode(), new YearCode(factor, new PlatformCenturyRule(bc.getInstrument())));
            } else {
                return null;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "CNT - parse contract - numeral");
            return null;
        }
    }

    /**
     * Looks up by id with no exchange, unlike the code lookups that pass dataProvider.
     */
    private static boolean isKnownSymbol(String name) {
        return ExchangesData.getInstance().getProductById(name) != null;
    }

    /**
     * Building implementation
     */
    private static String buildGuiString(ComContract c) {
        // The GUI form writes the cash month letter only for instruments whose listing type is
        // TRADING_MONTHS. It drops leading year zeros and strike padding, and appends an explicit
        // exchange after a dot. OTC contracts end with '.OTC', the marker fromGUISideStrToContract
        // looks for.
        boolean withTradingMonth = tradingTypeOf(c.getInstrument()) == ContractType2.TRADING_MONTHS;

        String s = buildRepresentation(c, false, false, GUI_SUFFIXES[0], true, withTradingMonth);
        if (isOtcContract(c)) {
            s += ".OTC";
        }
        return s;
    }

    /**
     * The server form first replaces a chain option by the option the perpetual mapper resolves
     * for it. It then builds with numeric padding, always writes the cash month letter, and puts
     * an explicit exchange in front, as fromServerSideStrToContract expects.
     */
    private static String buildServerString(ComContract c) {
        try {
            if (c instanceof ContractDetails && ((ContractDetails) c).getSettlement() != null) {
                c = (ComContract) ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().resolveChainOption(c);
            }
            return buildRepresentation(c, true, false, SERVER_SUFFIXES[0], false, true);
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "COM - build server representation for: " + c);
            return null;
        }
    }

    /**
     * Writes root, month, year, perpetual count, maturity day, chain root and option type with
     * strike, in that order, plus an exchange code for a dirty instrument. numericOnly keeps
     * two-digit years and pads strikes and days. forceSuffix writes a relative strike as a leading
     * '-' instead of a trailing 'N'. typedSuffix separates parts that would otherwise read as
     * another symbol. addShortCodeForReadable puts the exchange after rather than before, and
     * addShortCodeForIndex keeps cash month letters.
     */
    private static String buildRepresentation(ComContract c, boolean numericOnly, boolean forceSuffix, char typedSuffix,
            boolean addShortCodeForReadable, boolean addShortCodeForIndex) {
        // The builder comes from a pool and is recycled after the result string is taken, so it
        // must not be used once recycled.
        StringBuilder rc = StringBuilderPool.borrow();
        try {
            Security s = c.getInstrument();
            FutureMonthCode monthCode = c.getMonthCode();
            YearCode yearCode = c.getYearCode();
            // Trial text of root, month and year without a separator is built first. If that text
            // is itself a known symbol, a separator goes after the root so the output cannot read
            // back as that symbol. In the GUI form, root 'AB', month 'C' and year '5' with a known
            // 'ABC5' give 'AB'C5'.
            boolean monthYearConflict = false;
            if (s != null && monthCode != null && yearCode == null) {
                rc.append(s.getRootCode());
                rc.append(monthCode.getCode());
                monthYearConflict = isKnownSymbol(rc.toString());
                rc.delete(0, rc.length());
            } else if (s != null && monthCode != null && yearCode != null) {
                rc.append(s.getRootCode());
                rc.append(monthCode.getCode());
                String year = yearCode.getShortYear();
                // Outside the numeric form a leading zero is dropped, so '05' is written as '5'.
                if (!numericOnly && year.length() > 1 && year.charAt(0) == '0') {
                    rc.append(year.substring(1));
                } else {
                    rc.append(year);
                }
                monthYearConflict = isKnownSymbol(rc.toString());
                rc.delete(0, rc.length());
            }

            if (s != null) {
                rc.append(s.getRootCode());
            }
            if (monthYearConflict) {
                rc.append(typedSuffix);
            }
            // Cash month codes are written only when addShortCodeForIndex is set.
            if (monthCode != null
                    && (!FutureMonthCode.isCashCode(monthCode.getCode())
                    || addShortCodeForIndex)) {
                rc.append(monthCode.getCode());
            }
            if (yearCode != null) {
                String year = yearCode.getShortYear();
                if (!numericOnly && year.length() > 1 && year.charAt(0) == '0') {
                    rc.append(year.substring(1));
                } else {
                    rc.append(year);
                }
            }
            // A positive count is written followed by '-'. A separator comes first when the text
            // so far ends in a digit, or when the count exceeds 9 and the root followed by
            // count/10 is known. Root 'AB' with count 12 and a known 'AB1' gives 'AB'12-', which
            // parsePerpetual reads through its separator path.
            if (isPerpetual(c)) {
                int factor = ((CountedWrapper) c).count();
                if (factor > 0) {
                    if (rc.length() > 0 &&
                            Character.isDigit(rc.charAt(rc.length() - 1))) {
                        rc.append(typedSuffix);
                    } else if (factor > 9 && isKnownSymbol(rc.toString() + String.valueOf(factor / 10))) {
                        rc.append(typedSuffix);
                    }

                    rc.append(factor);
                    rc.append('-');
                }
            }
            if (c instanceof Referenceable) {
                Maturity m = ((Referenceable) c).getReference();
                if (m != null) {
                    rc.append('D');
                    // In the numeric form, days below 10 get a leading zero, so day 7 is written
                    // 'D07'.
                    int mat = m.getDay();
                    if (numericOnly && mat < 10) {
                        rc.append('0');
                    }
                    rc.append(mat);
                }
            }
            if (c instanceof OptionContract) {
                OptionContract oc = (OptionContract) c;
                OptionRoot chainType = oc.getSettlement();
                if (chainType != null && chainType.toString().length() > 0) {
                    rc.append('{');
                    rc.append(chainType.toString());
                    rc.append('}');
                }
                OptionType type = oc.getOptionType();
                if (type != null) {
                    rc.append(type.toString());

                    // getTimestamp carries the strike here, negative for a relative strike. The
                    // sign is removed and written back as '-' or 'N'.
                    long strike = oc.getTimestamp();
                    boolean relativeStrike = strike < 0;
                    if (relativeStrike) {
                        strike = -strike;
                    }

                    // Negative sign if required
                    //
                    if (relativeStrike && forceSuffix) {
                        rc.append('-');
                    }

                    // Padding to 7 digits
                    //
                    if (numericOnly) {
                        // Counts the strike's digits and pads with zeros to seven, so 1250, with
                        // four digits, becomes '0001250'.
                        int factor = 0;
                        for (long l = strike; l > 0; l /= 10) {
                            ++factor;
                        }
                        for (int i = factor; i < 7; ++i) {
                            rc.append('0');
                        }
                    }

                    rc.append(strike);

                    // 'N' at end if required
                    //
                    if (relativeStrike && !forceSuffix) {
                        rc.append('N');
                    }
                } else if (chainType == null) {
                    rc.append('O');
                }
            }

            // A dirty instrument carries an explicit exchange. The GUI form appends '.code' and
            // the server form prefixes 'code.', matching where each parser looks for it.
            if (s != null && s.isDirty()) {
                if (addShortCodeForReadable) {
                    rc.append('.');
                    rc.append(s.getShortCode());
                } else {
                    rc.insert(0, '.');
                    rc.insert(0, s.getShortCode());
                }
            }
        } catch (Throwable t) {
            // On failure the text built so far is still returned, not null.
            ErrorReporter.report(t, ContractConverter.class, "build a contract representation");
        }
        String result = rc.toString();
        StringBuilderPool.recycle(rc);
        return result;
    }

    /**
     * ----------------------------------------------------------------------
     *
     *
     * PERPETUAL
     * ----------------------------------------------------------------------
     *
     */
    public static boolean isPerpetual(ComContract c) {
        // Perpetual contracts are exactly the CountedWrapper instances.
        return c instanceof CountedWrapper;
    }

    /**
     * Option-style contracts have no perpetual form and give null. A positive factor gives a
     * wrapper with that count directly. A zero or negative factor, or a failure, falls back to
     * toPerpetualContract, which derives the count from the trading months.
     */
    public static ComContract toPerpetualWithFactor(ComContract c, int factor) {
        try {
            if (c instanceof ContractDetails) {
                return null;
            }
            if (factor > 0) {
                return new CountedWrapper(c.getInstrument(), factor);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "toPerpetualContract with factor " + factor);
        }
        return toPerpetualContract(c);
    }

    /**
     * A perpetual is returned unchanged. Otherwise the count is the contract's one-based position
     * in the instrument's trading months, so the third listed month gives 3, and a contract not in
     * the list gets 1. Option-style contracts and failures give null.
     */
    public static ComContract toPerpetualContract(ComContract c) {
        try {
            if (isPerpetual(c)) {
                return c;
            } else if (c instanceof ContractDetails) {
                return null;
            } else {
                ObjectListView contracts = ServerAPI.getInstance().getContractsHandler().getTradingMonths(c.getInstrument());
                for (int i = 0; i < contracts.size(); ++i) {
                    if (((Contract) contracts.get(i)).equals(c)) {
                        return new CountedWrapper(c.getInstrument(), i + 1);
                    }
                }
                // Not found, use 1
                return new CountedWrapper(c.getInstrument(), 1);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "toPerpetualContract");
        }
        return null;
    }

    /**
     * Instruments listed as INDEX map to an index contract. Any other listing type, including
     * none, maps to a plain perpetual wrapper.
     */
    public static ComContract contractFor(Security s) {
        if (tradingTypeOf(s) == ContractType2.INDEX) {
            return new IndexContract(s);
        } else {
            return new CountedWrapper(s);
        }
    }

    /**
     * Non-perpetual contracts count as resolved. An object that is both OTC and perpetual is
     * judged by its underlying. A plain perpetual is resolved when the contracts handler has a
     * margin mapping for it, and failures count as unresolved.
     */
    public static boolean isPerpetualResolved(ComContract c) {
        try {
            if (!isPerpetual(c)) {
                return true;
            } else if (isOtcContract(c)) {
                return isPerpetualResolved(unwrapOtc(c));
            } else {
                return ServerAPI.getInstance().getContractsHandler().hasMargin(c);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "isPerpetualResolved:" + c);
            return false;
        }
    }

    /**
     * A plain perpetual is mapped to its concrete contract by the contracts handler. An OTC
     * perpetual is unwrapped, resolved recursively and wrapped again through the OTC manager.
     * Non-perpetuals are returned unchanged.
     */
    public static ComContract toNonPerpetual(ComContract c) {
        try {
            if (!isPerpetual(c)) {
                return c;
            } else if (isOtcContract(c)) {
                return resolveContract(toNonPerpetual(unwrapOtc(c)));
            } else {
                return (ComContract) ServerAPI.getInstance().getContractsHandler().getMappedMargin(c);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "toNonPerpetualContract:" + c);
            return null;
        }
    }

    /**
     * Maps each perpetual in the list to its concrete contract. Nulls and non-perpetuals are
     * skipped and never appear as keys. Returns null when there is nothing to map or on failure.
     */
    public static Hashtable toNonPerpetualMap(ObjectListView p) {
        try {
            ObjectList l = null;
            ObjectList otc = null;

            for (int i = 0; i < p.size(); ++i) {
                ComContract c = (ComContract) p.get(i);
                if (c == null || !isPerpetual(c)) {
                    continue;
                }

                if (isOtcContract(c)) {
                    if (otc == null) {
                        // Sized to the entries not yet visited, which bounds how many can still be
                        // added.
                        otc = new ObjectList(p.size() - i);
                    }
                    otc.add(c);
                } else {
                    if (l == null) {
                        l = new ObjectList(p.size() - i);
                    }
                    l.add(c);
                }
            }

            Hashtable k = null;
            // OTC
            //
            if (otc != null) {
                // OTC entries are resolved through their underlyings in one recursive call. Each
                // OTC contract is then mapped to its resolved underlying wrapped again by the OTC
                // manager, and entries whose underlying did not resolve are left out.
                ObjectList underlyings = new ObjectList(otc.size());
                for (int i = 0; i < otc.size(); ++i) {
                    Contract u = ((WrappedContract2) otc.get(i)).getUnderlying3();
                    if (u != null && u instanceof ComContract) {
                        underlyings.add((ComContract) u);
                    }
                }
                Hashtable uk = toNonPerpetualMap(underlyings.getView());
                if (uk != null) {
                    k = new Hashtable(uk.size());
                    for (int i = 0; i < otc.size(); ++i) {
                        WrappedContract2 oc = (WrappedContract2) otc.get(i);
                        Contract u = oc.getUnderlying3();
                        if (u == null || !(u instanceof ComContract)) {
                            continue;
                        }
                        ComContract resolvedU = (ComContract) uk.get((ComContract) u);
                        if (resolvedU != null) {
                            ComContract r = resolveContract(resolvedU);
                            if (r != null) {
                                k.put((ComContract) oc, r);
                            }
                        }
                    }
                }
                // The temporary lists are released here because they are not read again.
                underlyings.release();
                otc.release();
            }

            // Futures (incl. options)
            //
            if (l == null) {
                // Here k holds only OTC results, or is null when there were no OTC perpetuals
                // either.
                return k; // null if there is no data
            }

            // Plain perpetuals are resolved in one batch by the contracts handler.
            Hashtable m = ServerAPI.getInstance().getContractsHandler().getMarginMap(l.getView());
            l.release();

            if (k == null) {
                k = new Hashtable(m.size());
            }

            Iterator it = m.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                // Each copy is guarded separately because Hashtable rejects null keys and values.
                // One bad entry is reported and skipped while the rest are still copied.
                try {
                    k.put((ComContract) entry.getKey(), (ComContract) entry.getValue());
                } catch (Throwable t) {
                    ErrorReporter.report(t, ContractConverter.class, "toNonPerpetualContracts:" + entry.getKey() + " -> " + entry.getValue());
                }
            }
            return k;
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "toNonPerpetualContracts");
            return null;
        }
    }

    /**
     * ----------------------------------------------------------------------
     *
     *
     * INDEX EQUIVALENT ----------------------------------------------------------------------
     */
    public static boolean isIndexContract(ComContract c) {
        return (c instanceof IndexContract);
    }

    /**
     * Resolves the product from the root code alone, so exchange and month details are dropped. A
     * null contract throws here, unlike the ContractData overload.
     */
    public static ComContract toIndexContract(ComContract c) {
        Security s = ExchangesData.getInstance().resolveProduct(c.getInstrument().getRootCode());
        return new IndexContract(s);
    }

    /**
     * Same root-code lookup, starting from contract data; null input gives null.
     */
    public static ComContract toIndexContract(ContractData u) {
        if (u == null) {
            return null;
        }
        Security s = ExchangesData.getInstance().resolveProduct(u.getRootCode());
        return new IndexContract(s);
    }

    /**
     * ----------------------------------------------------------------------
     *
     *
     * OTHERS ----------------------------------------------------------------------
     */
    public static boolean equalsIgnoringSession(ComContract c1, ComContract c2) {
        // Identity and equals are tried first. Otherwise both contracts are rewritten into side-0
        // names and compared as text, and if either cannot be rewritten they count as unequal.
        try {
            if (c1 == c2) {
                return true;
            }
            if (c1 == null || c2 == null) {
                return false;
            }

            if (c1.equals(c2)) {
                return true;
            }
            String s1 = toSideString(c1, (byte) 0);
            String s2 = toSideString(c2, (byte) 0);
            if (s1 != null && s2 != null) {
                return s1.equals(s2);
            } else {
                return false;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "equals ignoring session");
            return false;
        }
    }

    /**
     * If the instrument's getPrecision already equals side, the contract's built name is used.
     * Otherwise the root code is replaced by the instrument's name for that side and the rest of
     * the name is kept. For example, root 'AB' in 'ABC5' with side name 'XY' gives 'XYC5'. The
     * substring assumes the name starts with the root code.
     */
    private static String toSideString(ComContract c, byte side) {
        try {
            Security s = c.getInstrument();
            if (s.getPrecision() == side) {
                return c.buildName();
            }
            String rootCode = s.getNameOfType(side);
            if (rootCode == null) {
                return null;
            }
            return rootCode + c.getName().substring(s.getRootCode().length());
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "toGUISideStr");
            return null;
        }
    }

    /**
     * Same root swap as toSideString, but the new text is parsed as GUI text, through the GUI
     * cache, into a contract.
     */
    public static ComContract deriveContract(ComContract c, byte side) {
        try {
            Security s = c.getInstrument();
            if (s.getPrecision() == side) {
                return c;
            }
            String rootCode = s.getNameOfType(side);
            if (rootCode == null) {
                return null;
            }
            return fromGuiString(rootCode + c.getName().substring(s.getRootCode().length()));
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "deriveContract");
            return null;
        }
    }

    /**
     * Builds an option with the given chain root, type and strike. An option-style input is first
     * reduced to its underlying. A month contract is used as is, and any other contract is rebuilt
     * as a month contract from its instrument, month and year. A null input reaches the last
     * branch and yields null.
     */
    public static ContractDetails deriveToOptions(ComContract c, OptionRoot chainType, OptionType type, long strike) {
        try {
            if (c instanceof ContractDetails) {
                return deriveToOptions((ComContract) ((ContractDetails) c).getContract2(), chainType, type, strike);
            } else if (c instanceof BookedContract) {
                return new OptionContract((BookedContract) c, chainType, type, strike);
            } else if (c instanceof ComContract) {
                BookedContract contract = new BookedContract(c.getInstrument(), c.getMonthCode(), c.getYearCode());
                return new OptionContract(contract, chainType, type, strike);
            } else {
                return null;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "deriveToOptionsContract(" + c + ", " + type + ", " + strike + ")");
            return null;
        }
    }

    /**
     * Same as deriveToOptions, but with a maturity reference in place of a chain root.
     */
    public static ContractDetails deriveToOptionsByMaturity(ComContract c, Maturity maturity, OptionType type, long strike) {
        try {
            if (c instanceof ContractDetails) {
                return deriveToOptionsByMaturity((ComContract) ((ContractDetails) c).getContract2(), maturity, type, strike);
            } else if (c instanceof BookedContract) {
                return new OptionContract((BookedContract) c, maturity, type, strike);
            } else if (c instanceof ComContract) {
                BookedContract contract = new BookedContract(c.getInstrument(), c.getMonthCode(), c.getYearCode());
                return new OptionContract(contract, maturity, type, strike);
            } else {
                return null;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "deriveToOptionsContract(" + c + ", " + type + ", " + strike + ")");
            return null;
        }
    }

    /**
     * Replaces a chain option with an equivalent on the root symbol that the perpetual mapper
     * resolves for its instrument and chain root. The chain root is dropped, and without a type
     * the result is a plain month contract. Other contracts, and options without a chain root,
     * come back unchanged.
     */
    public static ComContract fromChainTypeToSymbol(ComContract c) {
        try {
            ComContract d = c;
            if (d == null) {
                return null;
            }
            if ((d instanceof OptionContract) && (((OptionContract) d).getSettlement() != null)) {
                Security target = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().resolveRootSymbol(((OptionContract) d).getInstrument(), ((OptionContract) d).getSettlement());
                if (((OptionContract) d).getOptionType() == null) {
                    d = new BookedContract(target, ((OptionContract) d).getMonthCode(), ((OptionContract) d).getYearCode());
                } else {
                    BookedContract bookedContract = new BookedContract(target, ((OptionContract) d).getMonthCode(), ((OptionContract) d).getYearCode());
                    d = new OptionContract(bookedContract, ((OptionContract) d).getOptionType(), ((OptionContract) d).getTimestamp());
                }
            }
            return d;
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "fromChainTypeToChainSymbol");
            return null;
        }
    }

    /**
     * Adds the instrument's short code as an explicit exchange by appending '.code' to the name
     * and reparsing it as GUI text. Already explicit contracts, and failures, return the input.
     */
    public static ComContract toExplicitExchange(ComContract c) {
        Security s = c.getInstrument();
        if (s.isDirty()) {
            return c;
        }

        try {
            return fromGuiString(c.getName() + "." + s.getShortCode());
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "to explicit exchange contract");
            return c;
        }
    }

    /**
     * Removes the explicit exchange by cutting '.' plus the short code off the end of the name and
     * reparsing it. The cut assumes the name ends that way.
     */
    public static ComContract toImplicitExchange(ComContract c) {
        Security s = c.getInstrument();
        if (!s.isDirty()) {
            return c;
        }

        try {
            String name = c.getName();
            return fromGuiString(name.substring(0, name.length() - s.getShortCode().length() - 1));
        } catch (Throwable t) {
            ErrorReporter.report(t, ContractConverter.class, "to implicit exchange contract");
            return c;
        }
    }

    public static boolean hasExplicitExchange(ComContract c) {
        return c.getInstrument().isDirty();
    }

    /**
     * True only when the exchange is explicit and its short code equals that of the product found
     * by the root id; a missing short code on either side gives false.
     */
    public static boolean isDefaultExchange(ComContract c) {
        Security s = c.getInstrument();
        if (!s.isDirty()) {
            return false;
        }

        Security si = ExchangesData.getInstance().getProductById(s.getRootCode());
        if (si == null) {
            return false;
        }

        if (si.getShortCode() != null && s.getShortCode() != null) {
            return si.getShortCode().equals(s.getShortCode());
        }

        return false;
    }

    /**
     * ----------------------------------------------------------------------
     *
     *
     * OTC ----------------------------------------------------------------------
     */
    public static boolean isOtcContract(ComContract c) {
        // OTC contracts are exactly the WrappedContract2 instances; unwrapOtc and resolveContract
        // move between the wrapped and bare forms.
        return c instanceof WrappedContract2;
    }

    /**
     * Wraps through the OTC manager, the same step fromGUISideStrToContract takes for '.OTC' text.
     */
    public static ComContract resolveContract(ComContract c) {
        return (ComContract) OtcManager.getInstance().createContract(c);
    }

    /**
     * Returns the underlying when it is a ComContract. Anything else, including a wrapper without
     * one, is returned unchanged.
     */
    public static ComContract unwrapOtc(ComContract c) {
        if (c instanceof WrappedContract2) {
            Contract underlying = ((WrappedContract2) c).getUnderlying3();
            if (underlying != null && underlying instanceof ComContract) {
                return (ComContract) underlying;
            }
        }
        return c;
    }

    /**
     * ----------------------------------------------------------------------
     *
     *
     * TRADING TYPES ----------------------------------------------------------------------
     */
    public static ContractType2 tradingTypeOf(Security s) {
        // Instruments that are not Flagged, and null, have no listing type and give null.
        // contractFor and buildGuiString treat that as neither INDEX nor TRADING_MONTHS.
        if (s instanceof Flagged flagged) {
            return ListingTypeCache.getInstance().getListingType(flagged);
        } else {
            return null;
        }
    }
}
