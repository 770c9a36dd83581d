/*
 * Compares values against a numeric threshold parsed from filter text. For string row values,
 * matches reads a price code from the row, re-parses the filter text on every call, and stores the
 * result as the inherited threshold. It then parses the row text with the same code after
 * stripPrefix and passes the double to NumericCondition. Other values go straight to
 * NumericCondition. parseValue and stripPrefix are static and also serve FilterModel when it lists
 * price values.
 */
package CVS.filter;

import CVS.contract.PriceCodec;
import CVS.util.DoubleStrings;

/**
 * Filters against numeric or string values. <br>
 */
public class ParsedNumberFilter extends NumericCondition {
    private String value;

    public ParsedNumberFilter(FilterField field, Operator op,
                              String value) {
        super(field, op);
        this.value = value;
    }

    @Override
    public String toString() {
        return "[" + getField().toString() + "] " +
            getOperator() + " " + value;
    }

    @Override
    public boolean matches(Object value) {
        // if this is a price value
        if (value instanceof String) {
            char c = PriceCodec.readCode((String) value);

            // Filter text containing '^' is parsed with the row's code; otherwise it is parsed as
            // a plain decimal through the ' ' case.
            if (this.value.indexOf('^') != -1) {

                double filterValue = parseValue(c, this.value);
                // Filter text that does not parse matches only under NEQ.
                if (Double.isNaN(filterValue)) {
                    if (getOperator() == Operator.NEQ)
                        return true;
                    return false;
                }
                // The threshold is overwritten for each string row, so it always reflects the code
                // of the most recent row.
                setThreshold(filterValue);
            } else {
                double filterValue = parseValue(' ', this.value);
                if (Double.isNaN(filterValue)) {
                    if (getOperator() == Operator.NEQ)
                        return true;
                    return false;
                }
                setThreshold(filterValue);
            }

            // The row text loses its first two characters before parsing, so the code read above
            // applies only to the remaining digits.
            double val = parseValue(c, stripPrefix((String) value));
            return super.matches(val);
        }
        // Non-string values are compared against whatever threshold NumericCondition currently
        // holds.
        return super.matches(value);
    }

    /**
     * Drops the first two characters, so "xy1.5" gives "1.5"; null or text shorter than three
     * characters gives "".
     */
    public static String stripPrefix(String value) {
        if (value == null || value.length() < 3)
            return "";
        return value.substring(2);
    }

    /**
     * Parses a price value. Some prices are double-fractions
     * like 32nds+128ths.
     */

    public static double parseValue(char c, String value) {
        // The sentinel words are checked before anything else. Double.MIN_VALUE is the smallest
        // positive double, so "MIN" and "-MIN" sit just either side of zero.
        if (value == null)
            return Double.NaN;
        if (value.equals("N/A"))
            return Double.NaN;
        if (value.equals("MAX"))
            return Double.MAX_VALUE;
        if (value.equals("MIN"))
            return Double.MIN_VALUE;
        if (value.equals("-MAX"))
            return -Double.MAX_VALUE;
        if (value.equals("-MIN"))
            return -Double.MIN_VALUE;
        if (value.length() == 0)
            return Double.NaN;

        double t = Double.NaN;
        boolean negative = false;
        try {
            // A leading minus is removed here and applied at the end, so the per-code parsers only
            // see unsigned text.
            if (value.charAt(0) == '-') {
                negative = true;
                value = value.substring(1);
            }

            // A code with no matching case leaves t as NaN, which is then returned.
            switch (c) {
            case ' ':
                t = Double.parseDouble(value);
                break;

            // 0-10 decimal places (fixed)
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
            case 'A': {
                if (value.length() == 0) {
                    t = 0.00;
                    break;
                }
                if (value.length() == 1 && value.charAt(0) == '.') {
                    t = 0.00;
                    break;
                }
                // Extra decimals are cut, not rounded. With code '2' and "12.3456", p is 2 and the
                // length 7 exceeds 5, so "12.34" is parsed. Code 'A' allows 10 decimals, and text
                // without a dot is parsed whole.
                int p = value.indexOf('.');
                int decimals = 0;
                if (p >= 0) {
                    if (c == 'A')
                        decimals = 10;
                    else
                        decimals = c - '0';
                    if (value.length() > p + decimals + 1) {
                        value = value.substring(0, p + 1 + decimals);
                    }
                }
                t = Double.parseDouble(value);
            }
                break;

            // variable decimal places
            case 'C':
            case 'J':
            case 'R':
            case 'W':
            case 'Z':
                t = Double.parseDouble(value);
                break;

            // Each single-fraction code passes one denominator to DoubleStrings.parseFraction,
            // which defines the text format.
            case 'O':
                t = DoubleStrings.parseFraction(value, 128);
                break;

            case 'H':
                t = DoubleStrings.parseFraction(value, 2);
                break;

            case 'E':
                t = DoubleStrings.parseFraction(value, 8);
                break;

            case 'Q':
                t = DoubleStrings.parseFraction(value, 4);
                break;

            case 'S':
                t = DoubleStrings.parseFraction(value, 16);
                break;

            case 'T':
                t = DoubleStrings.parseFraction(value, 32);
                break;

            case 'F':
                t = DoubleStrings.parseFraction(value, 256);
                break;

            case 'X':
                t = DoubleStrings.parseFraction(value, 64);
                break;

            // Two-level codes pass an outer and an inner denominator to DoubleStrings.
            case 'G':
                t = DoubleStrings.parseDoubleFraction(value, 64, 256);
                break;

            // This has fractions in 64ths + 128ths.
            case 'Y':
                t = DoubleStrings.parseDoubleFraction(value, 64, 128);
                break;

            case 'V':
                t = DoubleStrings.parseDoubleFraction(value, 32, 128);
                break;

            // 'M' uses the Safe variant of the two-level parser.
            case 'M':
                t = DoubleStrings.parseDoubleFractionSafe(value, 32, 8);
                break;

            // This has fractions in 64ths + 32nds ticks
            case 'U':
                t = DoubleStrings.parseDoubleFraction(value, 32, 64);
                break;
            }
            if (negative)
                return -t;
            return t;
        } catch (Throwable caught) {
            return Double.NaN;
        }

    }

}
