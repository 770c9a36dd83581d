/*
 * Parses covered-strategy strings into a Strategy, in a GUI form with an optional trailing
 * exchange suffix and a service form with an optional leading exchange prefix. Each parse peels
 * the string from the outside in: the exchange part, then an optional key after the first closing
 * brace, then the type code in the last braces, then pipe-separated covers taken from the right.
 * The text left before the first pipe names the covered contract. Covers become a ContractSet and
 * the contract a cached Instrument, joined in a ResolvedContract, which is wrapped in a
 * SettledPosition when a key was given.
 */
package CVS.contract;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

class BasicFormatCodec {

    private BasicFormatCodec() {
    }

    /**
     * Example: "CODE|L1@100D5{ST}.EX" gives exchange "EX", type "ST", one cover "L1@100D5" and
     * contract "CODE.EX". Strings failing hasCoverMarkers return null at once, and any Throwable
     * is reported and becomes null.
     */
    public static Strategy parseCoveredStrategy(String targetCode) {
        Strategy result = null;
        try {
            if (isCoveredStrategy(targetCode) == false) {
                return null;
            }
            Exchange cd = null;
            // The suffix is removed from the code whenever splitLastDot finds one, and it is
            // re-attached below only when a commodity matched it.
            StrategyToken exchangeExtract = splitLastDot(targetCode);
            if (exchangeExtract.options != null && exchangeExtract.options.indexOf('}') < 0) {
                cd = StrategyParser.findCommodity(exchangeExtract.options);
                targetCode = exchangeExtract.text;
            }
            Quantity te = null;
            // Text after the first closing brace, e.g. "K" in "...{ST}K", is the optional key.
            // Without it te stays null and no SettledPosition is built.
            StrategyToken brace = splitBrace(targetCode);
            if (brace.options != null) {
                te = StrategyParser.parseContractKey(brace.options);
            }
            targetCode = brace.text;
            StrategyToken strat = splitTrailingBrace(targetCode);
            // The type code must resolve. An unknown code, or empty braces (which give null
            // options), ends the parse with null.
            StrategyType st = StrategyType.forCode(strat.options);
            targetCode = strat.text;
            if (st == null) {
                return null;
            }
            ObjectList covers = new ObjectList(1);
            StrategyToken cover;
            // Covers are split off from the right, and the loop stops when no pipe is left past
            // index 0. An empty segment ("||" or a trailing pipe) also stops it, leaving that pipe
            // inside the contract code.
            while (targetCode.length() > 0) {
                cover = splitPipe(targetCode);
                if (cover.options == null) {
                    break;
                }
                targetCode = cover.text;
                WeightedContract wc = parseCover(cover.options);
                // One bad cover rejects the whole strategy. The list is released on this path and
                // on the empty-list path.
                if (wc == null) {
                    covers.release();
                    return null;
                }
                covers.add(wc);
            }
            // Peeling from the right collected the covers in reverse, so reversing restores their
            // written left-to-right order.
            covers.reverse();
            if (covers.size() == 0) {
                covers.release();
                return null;
            }
            ContractSet cs = new ContractSet(covers.getView());
            if (cd != null) {
                // Re-attach the stripped exchange suffix
                targetCode = targetCode + '.' + cd.getName();
            }
            Contract contract = ContractFactory.getInstance().findContract(targetCode);
            if (contract == null) {
                return null;
            }
            // The instrument cache is keyed by the resolved contract's string form rather than by
            // the parsed text.
            targetCode = contract.toString();
            Instrument p = InstrumentCache.get(targetCode, targetCode, contract);
            if (p == null) {
                return null;
            }
            // An instrument reached through an explicitly named exchange is marked dirty, even
            // when it came from the cache.
            if (cd != null) {
                p.markDirty();
            }
            result = new ResolvedContract(p, contract, cs, st);
            if (te != null) {
                result = new SettledPosition(result, te);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, BasicFormatCodec.class, "parse GUI covered strategy for: " + targetCode);
            return null;
        }
        return result;
    }

    /**
     * Parses one cover "CONTRACT@AMOUNTDDELTA": e.g. "L1@100ND5" gives contract L1, amount -100
     * and delta 5. The delta is the text after the first 'D' following '@', clamped so that
     * negatives become 0. A missing '@' or 'D', an unknown contract or an unparsable amount gives
     * null. Exceptions such as a bad delta are reported before null is returned.
     */
    private static WeightedContract parseCover(String targetCode) {
        WeightedContract result = null;
        try {
            int pos = targetCode.indexOf('@');
            if (pos < 0) {
                return null;
            }
            String contractString = targetCode.substring(0, pos);
            Contract cont = ContractFactory.getInstance().findContract(contractString);
            if (cont == null) {
                return null;
            }
            pos = targetCode.indexOf('D', pos + 1);
            if (pos < 0) {
                return null;
            }
            String tive = targetCode.substring(targetCode.indexOf('@') + 1, pos);
            double value = parseCoverAmount(cont.getPriceSymbol(), tive);
            if (Double.isNaN(value)) {
                return null;
            }
            int delta = Integer.parseInt(targetCode.substring(pos + 1));
            delta = Math.max(delta, 0);
            result = new WeightedContract(cont, value, delta);
        } catch (Throwable t) {
            ErrorReporter.report(t, BasicFormatCodec.class, "parse GUI cover for: " + targetCode);
        }
        return result;
    }

    /**
     * A trailing 'N' is removed before parsing and negates the result. If the price codec throws,
     * NaN is returned, which the caller treats as a rejected cover.
     */
    private static double parseCoverAmount(char priceSymbol, String amount) {
        double result = Double.NaN;
        // Strip any trailing 'N' marker and remember if it was negative
        boolean isNegative = amount.endsWith("N");
        if (isNegative) {
            amount = amount.substring(0, amount.length() - 1);
        }
        // Try to parse the numeric price
        try {
            result = PriceCodec.parseValue(priceSymbol, amount);
        } catch (Throwable ignored) {
            return result;
        }
        // On success apply negative sign
        if (isNegative) {
            result = -result;
        }
        return result;
    }

    /**
     * Service-form counterpart of parseCoveredStrategy. The exchange is a prefix before the first
     * dot, names resolve through the by-name lookups, and the key after the brace is read with
     * parseContractKeyPadded. Example: "EX.CODE|L1@100D5{ST}" yields exchange EX and contract
     * "EX.CODE".
     */
    public static Strategy parseSrvCoveredStrategy(String targetCode) {
        Strategy result = null;
        try {
            if (hasCoverMarkers(targetCode) == false) {
                return null;
            }
            Exchange cd = null;
            StrategyToken exchangeExtract = splitFirstDot(targetCode);
            if (exchangeExtract.options != null && exchangeExtract.options.indexOf("|") < 0) {
                cd = StrategyParser.findCommodityByName(exchangeExtract.options);
                targetCode = exchangeExtract.text;
            }
            Quantity te = null;
            StrategyToken brace = splitBrace(targetCode);
            if (brace.options != null) {
                te = StrategyParser.parseContractKeyPadded(brace.options);
            }
            targetCode = brace.text;
            StrategyToken strat = splitTrailingBrace(targetCode);
            StrategyType st = StrategyType.forCode(strat.options);
            targetCode = strat.text;
            if (st == null) {
                return null;
            }
            ObjectList covers = new ObjectList(1);
            StrategyToken cover;
            while (targetCode.length() > 0) {
                cover = splitPipe(targetCode);
                if (cover.options == null) {
                    break;
                }
                targetCode = cover.text;
                WeightedContract wc = parseSrvCover(cover.options);
                if (wc == null) {
                    covers.release();
                    return null;
                }
                covers.add(wc);
            }
            covers.reverse();
            if (covers.size() == 0) {
                covers.release();
                return null;
            }
            ContractSet cs = new ContractSet(covers.getView());
            if (cd != null) {
                // Re-attach the stripped exchange prefix
                targetCode = cd.getName() + '.' + targetCode;
            }
            // The prefix is stripped whenever splitFirstDot found one, so a prefix that matched no
            // commodity is absent from the looked-up name.
            Contract contract = ContractFactory.getInstance().findContractByName(targetCode);
            if (contract == null) {
                return null;
            }
            targetCode = contract.toString();
            Instrument p = InstrumentCache.get(targetCode, targetCode, contract);
            if (p == null) {
                return null;
            }
            if (cd != null) {
                p.markDirty();
            }
            result = new ResolvedContract(p, contract, cs, st);
            if (te != null) {
                result = new SettledPosition(result, te);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, BasicFormatCodec.class, "parse SRV covered strategy for: " + targetCode);
            return null;
        }
        return result;
    }

    /**
     * Same layout as parseCover, but each part is trimmed, so spaces around '@' and 'D' are
     * allowed, and the contract is looked up by name.
     */
    private static WeightedContract parseSrvCover(String targetCode) {
        WeightedContract result = null;
        try {
            int pos = targetCode.indexOf('@');
            if (pos < 0) {
                return null;
            }
            String contractString = targetCode.substring(0, pos).trim();
            Contract cont = ContractFactory.getInstance().findContractByName(contractString);
            if (cont == null) {
                return null;
            }
            pos = targetCode.indexOf('D', pos + 1);
            if (pos < 0) {
                return null;
            }
            String tive = targetCode.substring(targetCode.indexOf('@') + 1, pos).trim();
            double value = parseSrvCoverAmount(cont.getPriceSymbol(),tive);
            if (Double.isNaN(value)) {
                return null;
            }
            int delta = Integer.parseInt(targetCode.substring(pos + 1).trim());
            delta = Math.max(delta, 0);
            result = new WeightedContract(cont, value, delta);
        } catch (Throwable t) {
            ErrorReporter.report(t, BasicFormatCodec.class, "parse GUI cover for: " + targetCode);
        }
        return result;
    }

    /**
     * Like parseCoverAmount, but decodes through PriceCodec.decodeValue; any codec failure gives
     * NaN.
     */
    private static double parseSrvCoverAmount(char priceSymbol, String amount) {
        double result = Double.NaN;
        // Strip any trailing 'N' marker and remember if it was negative
        boolean isNegative = amount.endsWith("N");
        if (isNegative) {
            amount = amount.substring(0, amount.length() - 1);
        }
        // Try to decode the numeric price value
        try {
            result = PriceCodec.decodeValue(priceSymbol, false, amount);
        } catch (Throwable ignored) {
            return result;
        }
        // On success apply negative sign
        if (isNegative) {
            result = -result;
        }
        return result;
    }

    private static StrategyToken splitLastDot(String targetCode) {
        StrategyToken result = new StrategyToken();
        result.options = null;
        result.text = targetCode;
        // Split strategy and exchange suffix
        int pos = targetCode.lastIndexOf('.');
        if (pos > 0 && pos < targetCode.length() - 1) {
            // Ignore a dot that precedes a closing brace
            if (targetCode.indexOf('}', pos + 1) < 0) {
                result.options = targetCode.substring(pos + 1);
                if (result.options.length() == 0) {
                    result.options = null;
                }
                result.text = targetCode.substring(0, pos);
            }
        }
        return result;
    }

    private static StrategyToken splitFirstDot(String targetCode) {
        StrategyToken result = new StrategyToken();
        result.options = null;
        result.text = targetCode;
        // Split exchange prefix and strategy
        int pos = targetCode.indexOf('.');
        if (pos > 0 && pos < targetCode.length() - 1) {
            result.options = targetCode.substring(0, pos);
            if (result.options.indexOf("|") >= 0) {
                result.options = null;
            } else {
                result.text = targetCode.substring(pos + 1);
            }
        }
        return result;
    }

    /**
     * Splits after the first '}' only when something follows it and that tail has no pipe; the
     * brace itself stays in text for splitTrailingBrace. Example: "A|B@1D2{T}K" gives options "K"
     * and text "A|B@1D2{T}".
     */
    private static StrategyToken splitBrace(String targetCode) {
        StrategyToken result = new StrategyToken();
        result.options = null;
        result.text = targetCode;
        // Split off the suffix after the first closing brace
        int pos = targetCode.indexOf('}');
        if (pos > 0 && pos < targetCode.length() - 1) {
            result.options = targetCode.substring(pos + 1);
            if (result.options.length() == 0) {
                result.options = null;
            } else {
                // A suffix containing a leg separator is not accepted
                if (result.options.indexOf("|") >= 0) {
                    result.options = null;
                } else {
                    result.text = targetCode.substring(0, pos + 1);
                }
            }
        }
        return result;
    }

    /**
     * Example: "A|B@1D2{T}" gives options "T" and text "A|B@1D2". The text is cut at the last '{'
     * even when the braces are empty.
     */
    private static StrategyToken splitTrailingBrace(String targetCode) {
        StrategyToken result = new StrategyToken();
        result.options = null;
        result.text = targetCode;
        // Split strategy and the strategy type code in trailing braces
        if (targetCode.endsWith("}") && targetCode.indexOf('{') >= 0) {
            int pos = targetCode.lastIndexOf('{');
            result.options = targetCode.substring(pos + 1, targetCode.lastIndexOf('}'));
            if (result.options.length() == 0) {
                result.options = null; // Just an empty pair of braces
            }
            result.text = targetCode.substring(0, pos);
        }
        return result;
    }

    /**
     * Splits at the last pipe. A pipe at index 0, or no pipe, leaves options null and text
     * unchanged, while an empty tail nulls options but still shortens text.
     */
    private static StrategyToken splitPipe(String targetCode) {
        StrategyToken result = new StrategyToken();
        result.options = null;
        result.text = targetCode;
        int pos = targetCode.lastIndexOf("|");
        if (pos > 0) {
            result.options = targetCode.substring(pos + 1);
            if (result.options.length() == 0) {
                result.options = null;
            }
            result.text = targetCode.substring(0, pos);
        }
        return result;
    }

    public static boolean isCoveredStrategy(String targetCode) {
        return hasCoverMarkers(targetCode);
    }

    /**
     * Requires a '{' somewhere after the last pipe and a '}' after that brace, so "A|B{T}" passes
     * while "A{T}|B" and a string without a pipe fail. Null returns false, and isCoveredStrategy
     * gives the same answer.
     */
    public static boolean hasCoverMarkers(String targetCode) {
        if (targetCode == null) {
            return false;
        }
        int pos = targetCode.lastIndexOf("|");
        if (pos < 0) {
            return false;
        }
        pos = targetCode.indexOf('{', pos + 1);
        if (pos < 0) {
            return false;
        }
        pos = targetCode.indexOf('}', pos + 1);
        if (pos < 0) {
            return false;
        }
        return true;
    }
}
