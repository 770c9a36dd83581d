package CVS.order.text;

import CVS.collections.Pair2;
import CVS.dom.connection.CVSOrder;
import CVS.quotes.QuoteModel;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

/**
 * Reads, removes and appends a "QST[PTMMM=value]" marker inside a special-instruction string. For
 * example, "LMT QST[PTMMM=101.25]" parses to ("LMT", 101.25).
 */
public class MMMStringUtility {

    /**
     * Extracts the PTMMM value from a special instruction.
     * @param specialInstr specialInstr to parse
     * @return Pair where key is the special instruction
     *  (without PTMMM value) and the value
     *             is PTMMM value (wrapped in Double object);
     *            null if no PTMMM value has been found
     */
    public static Pair2 parseMMM(String specialInstr) {
        if (specialInstr == null) {
            return null;
        }
        Pair2 result = null;
        try {
            int idx = specialInstr.indexOf(MMMStringUtility.PTMMM_BEGIN);
            if (idx < 0) {
                return null;
            }
            // The closing bracket is searched for only after the marker. A -1 result means the
            // marker is unterminated, and null is returned.
            int j = specialInstr.indexOf(']', idx);
            if (j <= 0) {
                return null;
            }
            String PTMMMString = specialInstr.substring(idx);
            if (j + 1 <= specialInstr.length()) {
                // PTMMMString covers the marker from its start through the first ']' after it. The
                // number is the text between "=" and that bracket.
                PTMMMString = specialInstr.substring(idx, j + 1);
            }
            String d = PTMMMString.substring(MMMStringUtility.PTMMM_BEGIN.length(),
                    PTMMMString.length() - 1);
            double tmp = Double.NaN;
            try {
                tmp = Double.parseDouble(d);
            } catch (Exception e) {
                tmp = Double.NaN;
                ErrorReporter.report(e, MMMStringUtility.class,
                        "MMMStringUtility.extractPTMMMFromSpecialInstr: " + specialInstr);
            }
            // An unparsable number and the literal "NaN" both end here, so a NaN value never
            // produces a pair.
            if (Double.isNaN(tmp)) {
                return null;
            }
            // replace removes every copy of the marker text, and the remainder is trimmed.
            String newSpecialIntr = specialInstr.replace(PTMMMString, "").
                    trim();
            result = new Pair2(newSpecialIntr, new Double(tmp));
        } catch (Throwable exc) {
            ErrorReporter.report(exc, MMMStringUtility.class,
                    "MMMStringUtility.extractSpecialInstrAndMMM() from " +
                    specialInstr);
        }
        return result;
    }

    /**
     * Excludes PTMMM value from special instr
     * @param specialInstr specialInstr to modify
     * @return specialInstr without PTMMM value; null if no other special
     * instructions exist
     */
    public static String stripMMM(String specialInstr) {
        // With no valid marker the input comes back unchanged. If the marker was the only content,
        // as in "QST[PTMMM=5.0]", the result is null.
        String result = specialInstr;
        Pair2 p = MMMStringUtility.parseMMM(specialInstr);
        if (p != null) {
            if (((String) p.getKey()) == null ||
                ((String) p.getKey()).trim().length() == 0) {
                result = null;
            } else {
                result = (String) p.getKey();
            }
        }
        return result;
    }

    /**
     * Stores the special instr and PTMMM value parsed from specialInstr into the order
     * @param order order to change
     * @param specialInstr specialInstr to parse
     */
    public static void applyMMM(CVSOrder order, String specialInstr) {
        Pair2 p = MMMStringUtility.parseMMM(specialInstr);
        if (p != null) {
            order.setOrderType( (String) p.getKey());
            order.setModelPrice( ( (Double) p.getValue()).doubleValue());
        } else {
            // Without a valid marker the whole string becomes the order type and the model price
            // is NaN.
            order.setOrderType(specialInstr);
            order.setModelPrice(Double.NaN);
        }
    }

    /**
     * Appends PTMMM value to specialInstr
     * @param specialInstr specialInstr to extend
     * @param PTMMM value to append
     * @return specialInstr with PTMMM value appended; if PTMMM value is NaN
     * returns srcSpecialInstr
     */
    public static String appendMMM(String specialInstr, double PTMMM) {
        // While the feature gate is off, the value is never appended, even when it is a valid
        // number.
        if (! CVS.FeatureGate.isExchangeFeatureOn()) {
            return specialInstr;
        }
        String result = specialInstr;
        if (!Double.isNaN(PTMMM)) {
            if (result == null) {
                // A null input still gets the leading space, giving " QST[PTMMM=5.0]". parseMMM
                // trims it off again.
                result = "";
            }
            StringBuilder sb = StringBuilderPool.borrow();
            sb.append(result);
            sb.append(" ");
            sb.append(MMMStringUtility.PTMMM_BEGIN);
            sb.append(String.valueOf(PTMMM));
            sb.append(MMMStringUtility.PTMMM_END);
            // toString is taken before the builder goes back to the pool. The builder must not be
            // used after recycle.
            result = sb.toString();
            StringBuilderPool.recycle(sb);
        }
        return result;
    }

    /**
     * Extracts the PTMMM value (mid of bid and ask) from the quote data.  If the PTMMM value
     * is not available, NaN will be returned.
     * @param data QuoteModel
     * @return double - PTMMM value or NaN
     */
    public static double getPTMMMValue(QuoteModel data) {
        double result = Double.NaN;
        try {
            if (data != null) {
                double bid = data.getValueFor("bd");
                double ask = data.getValueFor("ak");
                if (!Double.isNaN(ask) && !Double.isNaN(bid)) {
                    // Midpoint of bid and ask. For example, bid 99.5 and ask 100.5 give 100.0. If
                    // either side is NaN the result stays NaN.
                    result = (bid + ask) / 2;
                }
            }
        } catch (Throwable exc) {
            ErrorReporter.report(exc, MMMStringUtility.class,
                    "get PTMMM value");
        }
        return result;
    }

    /** Pattern how we find if string contains PTMMM value or not. */
    private final static String PTMMM_BEGIN = "QST[PTMMM=";
    /** Closing bracket of the PTMMM value. */
    private final static char PTMMM_END = ']';

}
