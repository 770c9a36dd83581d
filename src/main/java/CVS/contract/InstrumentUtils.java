/*
 * Static helpers that convert instruments to and from code strings and test them, routing each
 * call by instrument or string kind. ContractCodec handles StrikeQuote instances and the strings
 * it recognises; DerivativeCodes handles CVS.derivatives2.Contract instances and the rest.
 * GUI-form methods serve interactive entry and Srv-form methods serve service strings, and the
 * Symbol-named variants forward to the Srv ones. Most methods return null or false for null input,
 * but the dirty, tradable and synthetic checks dereference their argument.
 */
package CVS.contract;

import CVS.LifecycleObject;
import CVS.derivatives2.ContractCodec;
import CVS.derivatives2.DerivativeCodes;
import CVS.derivatives2.StrikeQuote;

public class InstrumentUtils extends LifecycleObject {

    public static Instrument2 fromSecurity(SecurityRecord param) {
        return DerivativeCodes.fromContract(param);
    }

    // String <-> Instrument (interactive)

    public static Instrument2 parseInstrument(String paramString) {
        Instrument2 c = null;
        if (paramString == null) {
            return c;
        }
        // Strings ContractCodec recognises go to it; every other string, including one neither
        // codec accepts, goes to DerivativeCodes, whose result is returned as is.
        if (ContractCodec.isGuiString(paramString)) {
            c = ContractCodec.parseGuiString(paramString);
        } else {
            c = DerivativeCodes.parseGuiString(paramString);
        }
        return c;
    }

    public static String formatInstrument(Instrument2 c) {
        String result = null;
        if (c == null) {
            return result;
        }
        // Any subtype other than these two formats to null.
        if (c instanceof CVS.derivatives2.Contract) {
            result = DerivativeCodes.buildGuiString((CVS.derivatives2.Contract) c);
        } else if (c instanceof StrikeQuote) {
            result = ContractCodec.toGuiString((StrikeQuote) c);
        }
        return result;
    }

    public static boolean isInstrumentString(String paramString) {
        boolean result = false;
        if (paramString == null) {
            return result;
        }
        result = ContractCodec.isGuiString(paramString) || DerivativeCodes.isGuiValid(paramString);
        return result;
    }

    public static boolean isParsableString(String paramString) {
        boolean result = false;
        if (paramString == null) {
            return result;
        }
        result = ContractCodec.isGuiStringWithExchange(paramString) || DerivativeCodes.hasIssuerCode(paramString);
        return result;
    }

    // String <-> Instrument (services)

    public static Instrument2 parseSrvInstrument(String paramString) {
        Instrument2 result = null;
        if (paramString == null) {
            return result;
        }
        // Same routing as parseInstrument, but with the service-string checks and parsers.
        if (ContractCodec.isSrvString(paramString)) {
            result = ContractCodec.parseSrvString(paramString);
        } else {
            result = DerivativeCodes.parseSrvString(paramString);
        }
        return result;
    }

    public static String formatSrvInstrument(Instrument2 c) {
        String result = null;
        if (c == null) {
            return result;
        }
        // Service counterpart of formatInstrument; other subtypes again give null.
        if (c instanceof CVS.derivatives2.Contract) {
            result = DerivativeCodes.buildSrvString((CVS.derivatives2.Contract) c);
        } else if (c instanceof StrikeQuote) {
            result = ContractCodec.toSrvString((StrikeQuote) c);
        }
        return result;
    }

    public static boolean isSrvOrOutrightString(String paramString) {
        boolean result = false;
        if (paramString == null) {
            return result;
        }
        // Checks the DerivativeCodes outright form first, then ContractCodec's service form.
        result = DerivativeCodes.isOutrightString(paramString) || ContractCodec.isSrvString(paramString);
        return result;
    }

    /**
     * Alias of isSrvOrOutrightString; parseInstrumentSymbol and formatInstrumentSymbol below
     * likewise forward to the Srv parse and format.
     */
    public static boolean isSrvOrOutrightSymbol(String paramString) {
        return isSrvOrOutrightString(paramString);
    }

    public static Instrument2 parseInstrumentSymbol(String paramString) {
        return parseSrvInstrument(paramString);
    }

    public static String formatInstrumentSymbol(Instrument2 paramContract) {
        return formatSrvInstrument(paramContract);
    }

    /**
     * Two nulls count as the same and one null as different; otherwise the result is the first
     * instrument's equals.
     */
    public static boolean sameInstrument(Instrument2 paramInstrument, Instrument2 paramInstrument2) {
        boolean result = false;
        // Same null references are equal
        if (paramInstrument == null && paramInstrument2 == null) {
            result = true;
        } // One null reference is different
        else if (paramInstrument == null || paramInstrument2 == null) {
            result = false;
        } else {
            result = paramInstrument.equals(paramInstrument2);
        }
        return result;
    }

    /**
     * Dispatches on subtype to each codec's explicit-exchange conversion; null input and other
     * subtypes give null. resolveUnderlying below makes this same call.
     */
    public static Instrument2 toExplicitInstrument(Instrument2 paramInstrument) {
        Instrument2 result = null;
        if (paramInstrument == null) {
            return result;
        }
        if (paramInstrument instanceof CVS.derivatives2.Contract) {
            result = DerivativeCodes.toExplicitContract((CVS.derivatives2.Contract) paramInstrument);
        } else if (paramInstrument instanceof StrikeQuote) {
            result = ContractCodec.toExplicitExchange((StrikeQuote) paramInstrument);
        }
        return result;

    }

    /**
     * Mirror of toExplicitInstrument using each codec's implicit-exchange conversion, with the
     * same null results.
     */
    public static Instrument2 toImplicitInstrument(Instrument2 paramInstrument) {
        Instrument2 result = null;
        if (paramInstrument == null) {
            return result;
        }
        if (paramInstrument instanceof CVS.derivatives2.Contract) {
            result = DerivativeCodes.toImplicitContract((CVS.derivatives2.Contract) paramInstrument);
        } else if (paramInstrument instanceof StrikeQuote) {
            result = ContractCodec.toImplicitExchange((StrikeQuote) paramInstrument);
        }
        return result;
    }

    /**
     * Returns the held security's isActive flag; null input throws.
     */
    public static boolean isDirtyInstrument(Instrument2 paramInstrument) {
        return paramInstrument.getInstrument().isActive();
    }

    /**
     * Tradable needs four things: an active record, no second display name, a security in the
     * exchange directory under the record's symbol key, and equal short codes on that security and
     * the record. E.g. an active record whose directory entry has a different short code is not
     * tradable. The cast throws for an instrument not holding a SecurityRecord, and a null short
     * code on the directory security throws.
     */
    public static boolean isTradableInstrument(Instrument2 paramInstrument) {
        SecurityRecord record = (SecurityRecord) paramInstrument.getInstrument();
        if (!record.isActive()) {
            return false;
        }
        if (record.getDisplayName2() != null) {
            return false;
        }
        Security security = ExchangeDirectory.getInstance().getSymbol(record.getSymbolKey());
        if (security == null) {
            return false;
        }
        return security.getShortCode().equals(record.getShortCode());
    }

    /**
     * True for an instrument of an explicit exchange (its security is marked explicit), which is
     * quoted as it is; one whose key names no exchange is quoted through the listing it resolves
     * to (resolveUnderlying). Null input throws.
     */
    public static boolean isSyntheticIndex(Instrument2 paramInstrument) {
        return paramInstrument.getInstrument().isDirty();
    }

    /**
     * The listed (explicit exchange) instrument under this one; null for null input or for
     * subtypes other than OutrightContract and StrikeQuote.
     */
    public static Instrument2 resolveUnderlying(Instrument2 paramInstrument) {
        return toExplicitInstrument(paramInstrument);
    }
}
