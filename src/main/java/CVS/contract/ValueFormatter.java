/*
 * Formats prices as text according to a price code character, and parses numeric strings back.
 * formatPrice sends decimal cases to formatDecimal, which picks a DecimalFormat pattern from the
 * code's digit count. Fraction cases go to PriceCodec, switching through mapCode to another code
 * when the value has more decimals than the code allows.
 */
package CVS.contract;

import CVS.quotes.PriceConverter;
import CVS.quotes.PriceFormatState;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

import java.text.DecimalFormat;

public class ValueFormatter {
    /**
     * The decimal path is used when the global state is decimal, when the code is not a fraction
     * code, or when the code is 'M'. For 'V' with too many decimals, a wide fraction string is
     * built instead. A fractional state finally passes the text through
     * PriceConverter.toFractionalString.
     */
    public static String formatPrice(double d, char c) {
        String value = "N/A";
        PriceFormatState state = PriceConverter.getState();
        if (state.isDecimal() || !PriceConverter.isFractionCode(c) || c == 'M') {
            return formatDecimal(d, c);
        }
        boolean exceeds = exceedsPrecision(d, c);
        if (c != 'V' || !exceeds) {
            value = PriceCodec.formatValue(mapCode(c, exceeds), d);
            if ((c == 'X' || c == 'T') && exceeds) {
                StringBuilder sb = StringBuilderPool.borrow();
                try {
                    sb.append(value);
                    // Drops a '0' right after '^'. A '^' as the last character makes charAt throw,
                    // which the catch absorbs, leaving value unchanged.
                    int pos = sb.indexOf("^");
                    if (pos >= 0 && sb.charAt(pos + 1) == '0' && pos != sb.length() - 1) {
                        sb.deleteCharAt(pos + 1);
                        value = sb.toString();
                    }
                } catch (Throwable th) {
                    // keep the value as formatted
                }
                // The borrowed builder goes back to the pool after the try, whether or not it
                // threw.
                StringBuilderPool.recycle(sb);
            }
        } else {
            value = DoubleStrings.formatDoubleFractionWide(d, 32, 256, true);
        }
        if (state.isFractional()) {
            value = PriceConverter.toFractionalString(value, c);
        }
        return value;
    }

    public static String formatDecimal(double d, char c) {
        String value = "N/A";
        try {
            String pattern = patternFor(PriceCodec.getDigitCount(c));
            value = new DecimalFormat(pattern).format(d);
        } catch (Throwable th) {
            ErrorReporter.report(th, PriceCodec.class, "get decimal repr for value = " + d + " and pfi = " + c);
        }
        return value;
    }

    /**
     * Pattern with exactly n required decimals and one optional one. For n = 2 the pattern is
     * "0.00#", so 1.5 prints as 1.50 and 1.125 as 1.125 in the default locale; other counts allow
     * up to ten optional decimals.
     */
    private static String patternFor(int digits) {
        switch (digits) {
            case 0:
                return "0.#";
            case 1:
                return "0.0#";
            case 2:
                return "0.00#";
            case 3:
                return "0.000#";
            case 4:
                return "0.0000#";
            case 5:
                return "0.00000#";
            case 6:
                return "0.000000#";
            case 7:
                return "0.0000000#";
            case 8:
                return "0.00000000#";
            case 9:
                return "0.000000000#";
            default:
                return "0.##########";
        }
    }

    /**
     * Returns the code unchanged unless the value exceeds its precision; then each listed code
     * steps to the paired code, and all others stay the same.
     */
    private static char mapCode(char c, boolean exceeds) {
        if (!exceeds) {
            return c;
        }
        char adjusted = c;
        switch (c) {
            case 'E':
                adjusted = 'S';
                break;
            case 'H':
                adjusted = 'Q';
                break;
            case 'Q':
                adjusted = 'E';
                break;
            case 'S':
                adjusted = 'T';
                break;
            case 'T':
                adjusted = 'U';
                break;
            case 'U':
                adjusted = 'V';
                break;
            case 'X':
                adjusted = 'Y';
                break;
            case 'Y':
                adjusted = 'G';
                break;
        }
        return adjusted;
    }

    /**
     * Counts the decimals String.valueOf prints for the fractional part: 1.25 leaves 0.25, which
     * has two decimals and so exceeds a code with one digit. NaN never exceeds, and 46 is the char
     * code of '.'.
     */
    private static boolean exceedsPrecision(double d, char c) {
        if (Double.isNaN(d)) {
            return false;
        }
        int decimals = PriceCodec.getDigitCount(c);
        String value = String.valueOf(d - ((long) d));
        int dotPos = value.indexOf(46);
        return value.length() - dotPos - 1 > decimals;
    }

    /**
     * Strips one leading '-', treats an empty remainder or a lone '.' as zero, and parses the
     * rest: "-.5" gives -0.5, and "-" gives -0.0. An empty or null input throws inside the try, is
     * reported, and yields NaN.
     */
    public static double parseNumber(String s) {
        double number = Double.NaN;
        try {
            boolean negative = false;
            if (s.charAt(0) == '-') {
                negative = true;
                s = s.substring(1);
            }
            if (s.length() == 0) {
                number = 0.0d;
            } else if (s.length() != 1 || s.charAt(0) != '.') {
                number = Double.parseDouble(s);
            } else {
                number = 0.0d;
            }
            if (negative) {
                number = -number;
            }
        } catch (Throwable th) {
            ErrorReporter.report(th, ValueFormatter.class, "from string to double value, string = " + s);
        }
        return number;
    }
}
