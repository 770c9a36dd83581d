/*
 * Turns strategy text into a Strategy. Each public parse method uses StrategyParser to separate a
 * commodity part, an option part carrying a contract key, and a type code from the leg text, then
 * hands the leg text to splitContracts. splitContracts cuts the text at the rightmost separator
 * again and again, reverses the pieces, and resolves each one to a Contract, expanding short forms
 * against the leg resolved just before it, so leg order matters. The resolved legs become a
 * Strategy, optionally wrapped in a SettledPosition and, for colon text ending in .OTC, replaced
 * by an OTC contract. hasInnerColon and containsDash let callers pick which form to try.
 */
package CVS.contract;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.contracts.LegUtil;

/**
 * Parses the two textual forms of a multi-leg strategy:
 *
 * <ul>
 *   <li><b>Colon form</b>: legs separated by {@code ":"} or {@code "|"}, optionally ending in {@code ".OTC"}</li>
 *   <li><b>Dash form</b>: legs separated by {@code "-"}</li>
 * </ul>
 *
 * Both parse methods return {@code null} when the input cannot be parsed.
 */
public class ContractParser {

    /**
     * The class has only static methods; the private constructor keeps it from being instantiated.
     */
    private ContractParser() {}

    /**
     * Parse a colon-form strategy string into a {@link Strategy}.
     */
    public static Strategy parseColonForm(String text) {
        // The text is trimmed outside the try block, so a null argument throws
        // NullPointerException to the caller instead of producing null.
        String trimmed = text.trim();
        Strategy result = null;
        try {
            boolean otc = false;
            // The suffix is stripped only when the OTC manager is enabled and some text remains
            // before it; the length test keeps a bare ".OTC" from becoming empty leg text. With
            // the manager disabled, ".OTC" stays in the text and is parsed along with the legs.
            if ((trimmed.length() > ".OTC".length())
                    && OtcManager.getInstance().isEnabled()
                    && trimmed.endsWith(".OTC")) {
                trimmed = trimmed.substring(0, trimmed.length() - ".OTC".length());
                otc = true;
            }

            // Extract commodity
            Exchange commodity = null;
            // A null options part means no commodity, and leg names are then looked up without an
            // exchange suffix.
            StrategyToken token = StrategyParser.splitOnLastDot(trimmed);
            if (token.options != null) {
                commodity = StrategyParser.findCommodity(token.options);
            }

            // Extract options
            String optionText = token.text;
            Quantity contractKey = null;
            // The token variable is reused: each StrategyParser step works on the text left by the
            // previous one, so the order commodity, option token, type must be kept.
            token = StrategyParser.parseOptionToken(optionText);
            if (token.options != null) {
                contractKey = StrategyParser.parseContractKey(token.options);
            }

            // Extract type
            token = StrategyParser.parseBracketOptions(token.text);
            StrategyType stype = StrategyType.forCode(token.options);

            // Extract legs
            ObjectList legs = splitContracts(token.text, ":", "|", commodity);
            // A null list means some leg resolved to a formula contract; result is still null at
            // this point, so the whole parse yields null.
            if (legs == null) {
                return result;
            }

            // Create strategy
            result = RegularStrategyFormat.createStrategy(legs.getView(), stype, VersionBuildMode.BUILD_COMPACTED_VERSION);

            // Create expiring spread (contract fixed version)
            if (contractKey != null) {
                // The finished strategy built from the legs is wrapped together with the key.
                result = new SettledPosition(result, contractKey);
            }

            if (otc) {
                OtcManager registry = OtcManager.getInstance();
                // The manager's enabled state is read again here; if it now reports disabled, the
                // plain strategy is returned even though .OTC was removed.
                if (registry.isEnabled()) {
                    final WrappedContract2 xchg = registry.createContract(result);
                    // A null or non-Strategy OTC contract leaves the plain strategy as the result.
                    if ((xchg != null) && (xchg instanceof Strategy)) {
                        result = (Strategy) xchg;
                    }
                }
            }
        } catch (Throwable th) {
            // Any failure in parsing, lookup or construction yields null without being reported,
            // unlike in parseDashForm.
            return null;
        }
        return result;
    }

    /** Parse a dash-form strategy string. */
    public static Strategy parseDashForm(String text) {
        Strategy result = null;
        try {
            // Extract commodity
            Exchange commodity = null;
            // This form does no trimming and no .OTC handling; the commodity part is found with
            // splitOnFirstDot and looked up with findCommodityByName.
            StrategyToken token = StrategyParser.splitOnFirstDot(text);
            if (token.options != null) {
                commodity = StrategyParser.findCommodityByName(token.options);
            }

            // Extract options
            String optionText = token.text;
            Quantity contractKey = null;
            token = StrategyParser.parseOptionToken(optionText);
            if (token.options != null) {
                // The padded contract key parser is used here, unlike in the colon form.
                contractKey = StrategyParser.parseContractKeyPadded(token.options);
            }
            token = StrategyParser.parseBracketOptions(token.text);
            StrategyType stype = StrategyType.forCode(token.options);

            // Extract legs
            ObjectList legs = splitContracts(token.text, "-", null, commodity);
            // A formula leg makes the dash form yield null as well.
            if (legs == null) {
                return result;
            }

            // Create strategy
            result = RegularStrategyFormat.createStrategy(legs.getView(), stype, VersionBuildMode.BUILD_SPECIFIED_VERSION);

            // Create expiring spread (contract fixed version)
            if ((result != null) && (contractKey != null)) {
                // Unlike in the colon form, the key is applied only when a strategy was built, so
                // a null from createStrategy stays null.
                result = new SettledPosition(result, contractKey);
            }
        } catch (Throwable e) {
            // Failures are reported before null is returned.
            ErrorReporter.report(e, Strategies.class, "Strategies - parse regular server side representation");
            return null;
        }
        return result;
    }

    /**
     * Detect whether a string carries an internal colon, i.e. one that is
     * neither the first nor the last character.
     */
    public static boolean hasInnerColon(String str) {
        // Any colon after the first character and before the last counts: "A:B" and ":A:B" give
        // true, while "A:" gives false.
        if (!str.contains(":")) {
            return false;
        }

        // The search starts at index 1, so a leading colon is skipped, and only the first colon
        // from there is tested: "A:B:" is true because of the colon at index 1, while "::" is
        // false because its only candidate is the last character.
        int pos = str.indexOf(":", 1);
        return (pos > 0) && (pos < str.length() - 1);
    }

    /** Detect whether a string carries a dash-form strategy delimiter. */
    public static boolean containsDash(String str) {
        return str.contains("-");
    }

    /**
     * Split a leg sequence into a list of contracts, expanding leg
     * short-forms (periods, option legs, month codes, etc.). Returns
     * {@code null} if one of the legs is a formula.
     */
    private static ObjectList splitContracts(String str, String primary, String secondary, Exchange exchange) {
        // Separators are searched from the right, so legs come out last-first and are reversed
        // after the loop.
        String separator = primary;

        // A secondary separator that never occurs in the string is dropped, so only the primary is
        // searched.
        if ((secondary != null) && (str.indexOf(secondary) < 0)) {
            secondary = null;
        }

        ObjectList tokens = new ObjectList(2);
        String token;
        try {
            while (str.length() > 0) {
                // The remaining prefix is trimmed on each pass, so spaces around separators never
                // reach the tokens.
                str = str.trim();

                int maxpos = str.length();
                int plen = separator.length();
                // Sometimes the strategy definition ends with "-", the part before is valid
                // therefore check minus at the end separately.
                int ipos = indexOfPattern(str, separator, 0, maxpos);
                // A dash at the very end belongs to the last leg as a period suffix such as "3-",
                // so the search is repeated ending two characters earlier. For "A-3-" the last
                // dash is at 3; the repeat finds the dash at 1, giving the tokens "3-" and "A".
                if ((separator.equals("-"))
                        && (ipos == maxpos - separator.length())) {
                    ipos = indexOfPattern(str, separator, 0, maxpos - separator.length() - 1);
                }
                if (secondary != null) {
                    int ipos2 = indexOfPattern(str, secondary, 0, maxpos);
                    if ((secondary.equals("-"))
                            && (ipos == maxpos - secondary.length())) {
                        ipos2 = indexOfPattern(str, secondary, 0, maxpos - secondary.length() - 1);
                    }
                    // The rightmost of the two separators cuts this pass, and plen follows
                    // whichever one was chosen; with ':' and '|' the two positions are equal only
                    // when both are -1, and then plen is not used.
                    ipos = Math.max(ipos2, ipos);
                    if (ipos == ipos2) {
                        plen = secondary.length();
                    }
                }

                token = "";
                // Without a separator the whole rest is the leftmost leg and ends the loop.
                // Otherwise the text after the separator becomes the token and the text before it
                // is kept for the next pass, so a trailing separator yields an empty token.
                if (ipos < 0) {
                    token = str;
                    str = "";
                } else {
                    token = str.substring(ipos + plen);
                    str = str.substring(0, ipos);
                }

                tokens.add(token.trim());
            }
        } catch (Throwable e) {
            // A failure stops the splitting but keeps the tokens already taken; they are still
            // resolved below.
            ErrorReporter.report(e, Strategies.class, "parse contracts from " + str);
        }

        // Left-to-right order is restored, which the resolution below needs because short forms
        // are expanded against the previous leg.
        tokens.reverse();

        String curr = null;
        Contract xchg;
        Contract last_xchg;
        boolean option;
        boolean complex;
        ObjectList result = new ObjectList(tokens.size());
        try {
            final ContractFactory factory = ContractFactory.getInstance();
            for (int k = 0; k < tokens.size(); k++) {
                curr = (String) tokens.get(k);
                final String ucurr = curr.toUpperCase();
                // Lookup names are upper-cased and, when there is a commodity, suffixed with "."
                // and its name, so the same token can resolve differently per exchange.
                final String name = (exchange != null) ? (ucurr + '.' + exchange.getName()) : ucurr;

                // First try to find the contract by name
                final Contract found = factory.findContract(name);
                // A single formula leg makes the whole list unusable: the partial list is released
                // and null tells the callers to give up.
                if ((found != null) && (factory.isFormula(found))) {
                    result.release();
                    return null;
                }
                xchg = found;

                // If not found let's try to interpret it
                if (((xchg == null) || (factory.isZeroQuantity(xchg))) && (result.size() > 0)) {
                    last_xchg = (Contract) result.last();
                    // A period token is digits followed by M or Y, for example "3M".
                    option = (ucurr.endsWith("M")) || (ucurr.endsWith("Y"));
                    if (option && isAllDigits(ucurr.substring(0, ucurr.length() - 1))){
                        if (factory.isStrategy(last_xchg)) {
                            // Check if this strategy is bundle or not, otherwise we can not expand
                            // it to different leg.
                            try {
                                Strategy strategy = (Strategy)last_xchg;
                                // For a bundle strategy the period is attached to its first leg:
                                // first leg "ABC" and token "3M" look up "ABC:3M" plus any
                                // exchange suffix. A non-bundle strategy or any error leaves xchg
                                // as found.
                                if (Strategies.isBundle(strategy)){
                                    curr = "" + ((Contract) strategy.getLegs().first()).getName() + ':' + ucurr;
                                    curr = (exchange != null) ? (curr + '.' + exchange.getName()) : curr;
                                    xchg = factory.findContract(curr);
                                }
                            } catch (Throwable e){
                            }
                        } else {
                            try {
                                // For a plain leg, the previous leg and the period are parsed
                                // together as a spread ("ABC" and "3M" give "ABC:3M"). A
                                // successful parse replaces the previous leg instead of adding a
                                // new one; otherwise the token falls through to the fallback
                                // below.
                                curr = last_xchg.getName();
                                curr += ":";
                                curr += ucurr;
                                curr = (exchange != null) ? (curr + '.' + exchange.getName()) : curr;
                                final Strategy strategy = SpreadFormatCodec.parseStrategy(curr);
                                if (strategy != null) {
                                    result.set(strategy, result.size() - 1);
                                    continue ;
                                }
                            } catch (Throwable e){
                            }
                        }
                    } else if (ucurr.endsWith("-") && isAllDigits(ucurr.substring(0, ucurr.length() - 1))) {
                        // A token like "3-" shifts the previous leg by 3 through the factory. A
                        // bare "-" passes the digit test with an empty prefix and fails
                        // Integer.parseInt; the error is reported and the shift uses the default
                        // of 1.
                        int period = 1;
                        try {
                            period = Integer.parseInt(ucurr.substring(0, ucurr.length() - 1));
                        } catch (Throwable e) {
                            ErrorReporter.report(e, Strategies.class, "parse strategy " + str);
                        }
                        xchg = factory.shift(last_xchg, period);
                    } else if (isOptionPrefix(ucurr)) {
                        // Tokens starting with P or C, or a brace form containing "}P" or "}C",
                        // are rebuilt from the previous leg by expandStrategyLeg.
                        xchg = expandStrategyLeg(last_xchg, ucurr);
                    } else {
                        // complex: no leading month letter, but a non-zero leg index
                        complex = !((ucurr.startsWith("F")) || (ucurr.startsWith("G")) || (ucurr.startsWith("H")) ||
                                  (ucurr.startsWith("J")) || (ucurr.startsWith("K")) || (ucurr.startsWith("M")) ||
                                  (ucurr.startsWith("N")) || (ucurr.startsWith("Q")) || (ucurr.startsWith("U")) ||
                                  (ucurr.startsWith("V")) || (ucurr.startsWith("X")) || (ucurr.startsWith("Y")) ||
                                  (ucurr.startsWith("Z"))) && (LegUtil.parseIndex(ucurr) != 0);

                        // A non-complex token whose second character is a digit, such as "Z5", is
                        // appended to the previous leg's instrument symbol, plus any exchange
                        // suffix.
                        if ((!complex) && (ucurr.length() > 1) && (Character.isDigit(ucurr.charAt(1)))) {
                            StringBuilder symbol = StringBuilderPool.borrow();
                            symbol.append(last_xchg.getInstrument().getSymbol());
                            symbol.append(ucurr);
                            if (exchange != null) {
                                symbol.append('.').append(exchange.getName());
                            }
                            curr = symbol.toString();
                            // The string is taken before the builder goes back to the pool, so
                            // later reuse of the builder cannot change it.
                            StringBuilderPool.recycle(symbol);
                            xchg = factory.findContract(curr);
                        } else if (complex && factory.isOption(last_xchg)) {
                            // For a complex token after an option leg, the leg's label suffix is
                            // cut from the end of the option's name and the token is put in its
                            // place.
                            final ContractDetails option2 = (ContractDetails)last_xchg;
                            final String suffix = RegularStrategyFormat.getLegLabel(option2);
                            String name2 = option2.toString();
                            // Normalized contracts carry a ".zone" suffix in their name
                            String zone = null;
                            // The zone is removed first so that the label length is counted from
                            // the end of the name proper; the zone is appended again after the
                            // token.
                            if (factory.isNormalized(last_xchg)) {
                                zone = last_xchg.getTimeZoneId();
                                name2 = name2.substring(0, name2.length() - zone.length() - 1);
                            } // if
                            final StringBuilder symbol2 = StringBuilderPool.borrow();
                            symbol2.append(name2.substring(0, name2.length() - suffix.length()));
                            symbol2.append(ucurr);
                            if (zone != null) {
                                symbol2.append('.');
                                symbol2.append(zone);
                            }
                            curr = symbol2.toString();
                            StringBuilderPool.recycle(symbol2);
                            xchg = factory.findContract(curr);
                        }
                    }
                }

                // When no expansion succeeded, the original lookup is used, and it may be a
                // zero-quantity contract.
                if (xchg == null) {
                    xchg = found;
                }

                // Tokens that resolve to nothing are dropped silently, so the result can be
                // shorter than the token list.
                if (xchg != null) {
                    result.add(xchg);
                }
            }
        } catch (Throwable e) {
            // On error the legs resolved so far are returned, not null.
            ErrorReporter.report(e, Strategies.class, "parse contracts - expand them to full name");
        }
        return result;
    }

    /** Last position within [start, end] at which the pattern occurs, or -1. */
    private static int indexOfPattern(String str, String pattern, int start, int end) {
        try {
            start = Math.max(start, 0);
            // End is clamped so that a match starting at end still fits inside str; the backward
            // scan then returns the last occurrence at or before end. For "A-B-C" and "-" with end
            // 5, end becomes 4 and the match at 3 is returned.
            end = Math.min(end, str.length() - pattern.length());
            if (start > end) {
                return -1;
            }
            if (str.length() < pattern.length()) {
                return -1;
            }
            boolean found;
            for (int pos = end; pos >= start; --pos) {
                found = true;
                for(int i = 0; i < pattern.length() && found; i++) {
                    if (str.charAt(pos + i) != pattern.charAt(i)) {
                        found = false;
                    }
                }
                if (found == true) {
                    return pos;
                }
            }
            return -1;
        } catch (Throwable th) {
            // Errors are printed and count as not found.
            th.printStackTrace();
            return -1;
        }
    }

    /**
     * Check if contract has short/incomplete form and it should be expanded to
     * the full form.
     */
    private static boolean isOptionPrefix(String letter) {
        return (letter.startsWith("P")) ||
               (letter.startsWith("C")) ||
               (letter.startsWith("{") && ((letter.contains("}P")) || letter.contains("}C")) );
    }

    /**
     * @param primary previous leg of the strategy
     * @param letter short form of the next leg
     * @return <code>Contract</code> found for the expanded name, or <code>null</code>
     */
    private static Contract expandStrategyLeg(final Contract primary, String letter) {
        final ContractFactory factory = ContractFactory.getInstance();
        final StringBuilder symbol = StringBuilderPool.borrow();
        Contract primary2 = primary;
        try {
            String zone = null;
            // Normalized contracts carry a ".zone" suffix in their name
            if (factory.isNormalized(primary)) {
                zone = primary.getTimeZoneId();
                // For a normalized leg the zone is kept for the end of the expanded name, and the
                // nearest-expiry contract becomes the base whose name is cut.
                primary2 = factory.toNearestExpiry(primary);
            } // if
            if (factory.isOption(primary2)) {
                String name = primary2.toString();
                int pos = -1;
                if ((letter.startsWith("P")) || (letter.startsWith("C"))) {
                    // The cut point is the last C or P in the option name, and the token replaces
                    // everything from there: for the name "ABCC50" and the token "P60" the cut is
                    // at 3, giving "ABCP60".
                    pos = Math.max(name.lastIndexOf('C'), name.lastIndexOf('P'));
                } else if (letter.startsWith("{")
                           && ((letter.contains("}P")) || (letter.contains("}C")))) {
                    // Brace tokens cut at the last '{' in the name, or at the last C or P if the
                    // name has no brace.
                    pos = name.lastIndexOf('{');
                    if (pos < 0) {
                        pos = Math.max(name.lastIndexOf('C'), name.lastIndexOf('P'));
                    }
                }

                // Without a cut point after index 0 nothing is appended, so the lookup uses an
                // empty name or only the zone.
                if (pos > 0) {
                    symbol.append(name.substring(0, pos));
                    symbol.append(letter);
                }
            } else {
                // A non-option base gets the token appended to its full name.
                symbol.append(primary2.toString());
                symbol.append(letter);
            }
            if (zone != null) {
                symbol.append('.');
                symbol.append(zone);
            }
        } catch (Throwable e) {
            // On error, whatever was built so far is still looked up.
            ErrorReporter.report(e, ContractParser.class, "Parser - parse regular strategy, secondary leg: " + letter);
        }
        // The string is taken before the builder goes back to the pool, so reuse of the builder
        // cannot alter it.
        final String expanded = symbol.toString();
        StringBuilderPool.recycle(symbol);
        return factory.findContract(expanded);
    }

    /**
     * An empty string counts as all digits, which lets tokens like "M" or "-" pass the period
     * tests in splitContracts.
     */
    private static boolean isAllDigits(String str) {
        try {
            for (int i = 0; i < str.length(); ++i) {
                if (!Character.isDigit(str.charAt(i))) {
                    return false;
                }
            }
            return true;
        } catch (Throwable th) {
            return false;
        }
    }
}
