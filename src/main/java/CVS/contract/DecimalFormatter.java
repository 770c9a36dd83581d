/*
 * Turns a digit string into a price string for a given price code. First, for some codes, it pads
 * the trailing digits so they end on an allowed step. Then it places decimal or '^' separators
 * where the code's masked example from PriceCodec has them. Sign handling is split between the two
 * methods, so the work in between deals only with digits.
 */
package CVS.contract;

public class DecimalFormatter {

    // Hide constructor for utility class
    protected DecimalFormatter() {
    }

    // Key method for formatting. Applies alignment and decimal logic based on code.
    public static String formatByCode(char code, String value) {
        // A blank code means no formatting at all.
        if (code == ' ') {
            return value;
        }
        // Null or blank values are returned untouched.
        if (value == null || (value.trim()).length() == 0) {
            return value;
        }
        // The sign is removed and put back around a recursive call, so "-5" is formatted as "5"
        // and then prefixed with "-".
        if (value.startsWith("-")) {
            return "-" + formatByCode(code, value.substring(1));
        }
        // Any non-digit, such as an existing '.', makes the value pass through unchanged, so only
        // pure digit strings are padded and aligned.
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return value;
            }
        }
        // For 'Y' and 'U' a "0" is appended unless the value already ends in 0 or 5; "123" becomes
        // "1230" and "125" stays.
        if (code == 'Y' || code == 'U') {
            char c1 = ' ';
            if (value.length() > 0) {
                c1 = value.charAt(value.length() - 1);
            }
            if (c1 != '0' && c1 != '5') {
                value = value + "0";
            }
        } else if (code == 'V') {
            char c1 = ' ';
            char c2 = ' ';
            if (value.length() > 0) {
                c1 = value.charAt(value.length() - 1);
            }
            if (value.length() > 1) {
                c2 = value.charAt(value.length() - 2);
            }
            // Values already ending in 00, 50, 25 or 75 stay as they are. Otherwise: a last digit
            // of 0 or 5 gets "0" ("10" becomes "100"), 2 or 7 gets "5" ("12" becomes "125"), and
            // anything else gets "00" ("13" becomes "1300").
            if (!((c2 == '0' || c2 == '5') && c1 == '0') &&
                    !((c2 == '2' || c2 == '7') && c1 == '5')) {
                if (c1 != '0' && c1 != '5') {
                    if (c1 != '2' && c1 != '7') {
                        value = value + "00";
                    } else {
                        value = value + "5";
                    }
                } else {
                    value = value + "0";
                }
            }
        }
        // The masked example for the code serves as the template whose separator positions are
        // copied.
        String exampleFormat = PriceCodec.getMaskedExample(code);


        String pricePad = alignToDecimal(exampleFormat, value);

        return pricePad;
    }

    // Aligns value to decimal point based on format
    private static String alignToDecimal(String format, String value) {
        if (value == null || format == null) {
            return null;
        }
        boolean negative;

        if (value.charAt(0) == '-') {
            negative = true;
            value = value.substring(1);
        } else {
            negative = false;
        }

        // A value that already contains '.' or '^' is returned as it is, with its sign.
        int decPos = -1;
        for (int i = value.length() - 1; i >= 0; i--) {
            if (value.charAt(i) == '.' ||
                    value.charAt(i) == '^') {
                decPos = i;
                break;
            }
        }

        if (decPos < 0) {
            char decChar = '~';
            int decDistance = 0;
            // decDistance counts the format characters to the right of the last separator; in
            // "0.00" the '.' is two from the end, so decDistance is 2.
            for (int i = 0; i < format.length(); i++) {
                if (format.charAt(format.length() - i - 1) == '.' ||
                        format.charAt(format.length() - i - 1) == '^') {
                    decChar = format.charAt(format.length() - i - 1);
                    decDistance = i;
                    break;
                }
            }

            // A format with no separator leaves the value unchanged.
            if (decChar == '~') {
                return negative ? "-" + value : value;
            }

            int length = value.length();
            // Left-pads with zeros so at least one digit stays before the separator. With
            // decDistance 2, "5" becomes "005".
            if (length <= decDistance) {
                for (int i = 0; i <= decDistance - length; i++) {
                    value = "0" + value;
                }
            }
            length = value.length();
            // Inserts the separator decDistance digits from the right: "005" becomes "0.05", and
            // "1230" with the format "0.00" becomes "12.30".
            value = value.substring(0, length - decDistance) +
                    decChar +
                    value.substring(length - decDistance);
            // After a '.', the digits to its left are aligned again against the part of the format
            // before that '.'. This places any further separators; a '^' stops the recursion.
            if (decChar == '.') {
                value = alignToDecimal(format.substring(0, format.length() - decDistance - 1),
                        value.substring(0, value.length() - decDistance - 1)) +
                        value.substring(value.length() - decDistance - 1);
            }

        }
        value = negative ? "-" + value : value;
        return value;
    }

}
