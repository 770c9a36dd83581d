/*
 * Filters text typed or pasted into a price field. Each insertion is reduced to allowed
 * characters, separators already present in the text are removed from it, and the resulting whole
 * text must parse with PriceConverter.parsePrice for the current month code. setPriceFor sets that
 * month code, which also decides whether ' ', '/' and '^' are accepted. Until it is called the
 * code is the zero char, so those three are rejected.
 */
package CVS.contract;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

import CVS.ComponentsV2.editors.LatchedDocument;
import CVS.quotes.PriceConverter;
import CVS.util.ErrorReporter;

public class NumericInputDocument extends LatchedDocument {

    /**
     * latest price and month code set through setPriceFor
     */
    private double price;
    private char monthCode;

    /**
     * Skips the update only when both values equal the stored ones. The price is raised to the
     * month code's tick unit, so with a unit of 0.25 a price of 0.1 is stored as 0.25.
     */
    public void setPriceFor(char monthCode, double price) {
        if (this.monthCode == monthCode &&
                this.price == price) {
            return;
        }
        this.monthCode = monthCode;

        // make sure never below the tick for the defined month code
        double unit = PriceCodec.getUnit(monthCode);
        if (price < unit) {
            price = unit;
        }
        this.price = price;
    }

    /**
     * '-' and '+' are kept only at index 0 of the inserted chunk, not of the whole text, so "-1-2"
     * becomes "-12". ' ' and '/' need a recognized month code plus fractional mode, while '^'
     * needs only a recognized month code.
     */
    public String filterChars(String src) {
        if (src == null) {
            return null;
        }

        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < src.length(); i++) {
            // digits and '.', '-' / '+' only as first character,
            // ' ' / '/' / '^' depending on the month code
            if ((src.charAt(i) >= '0' && src.charAt(i) <= '9') ||
                    (src.charAt(i) == ' ' && isMonthCodeAllowed(monthCode)) ||
                    (src.charAt(i) == '/' && isMonthCodeAllowed(monthCode)) ||
                    src.charAt(i) == '.' ||
                    (src.charAt(i) == '-' && i == 0) ||
                    (src.charAt(i) == '+' && i == 0) ||
                    (src.charAt(i) == '^' && isMonthCode(monthCode))) {
                buf.append(src.charAt(i));
            }
        }

        return buf.toString();
    }

    /**
     * Drops every occurrence of ch, and returns null for null input.
     */
    public String removeChar(String str, char ch) {
        if (str == null) {
            return null;
        }

        StringBuffer buf = new StringBuffer(str.length());
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) != ch) {
                buf.append(str.charAt(i));
            }
        }

        return buf.toString();
    }

    @Override
    public void insertString(int offset, String str, AttributeSet a) throws BadLocationException {

        // make sure we have an actual String
        if (str != null && offset >= 0) {

            // filter characters
            str = filterChars(str);
            // Filtering can empty the chunk, for example "abc", and then nothing is inserted.
            if (str.length() == 0) {
                return;
            }

            String text = getText(0, getLength());

            // separators already present in the text are dropped from the insertion
            if ((text.indexOf('.') >= 0) && (str.indexOf('.') >= 0)) {
                str = removeChar(str, '.');
            }
            if ((text.indexOf('^') >= 0) && (str.indexOf('^') >= 0)) {
                str = removeChar(str, '^');
            }
            if ((text.indexOf(' ') >= 0) && (str.indexOf(' ') >= 0)) {
                str = removeChar(str, ' ');
            }
            if ((text.indexOf('/') >= 0) && (str.indexOf('/') >= 0)) {
                str = removeChar(str, '/');
            }


            // Builds the text as it would read after the insertion so it can be validated first.
            // With text "12", offset 1 and chunk "5", the result is "152".
            String test = null;
            if (offset == 0) {
                test = str + text;
            } else {
                test = text.substring(0, offset) + str;
                if (text.length() > offset) {
                    test += text.substring(offset);
                }
            }

            // A single character is not parsed, so a lone "-" or "." can be typed as a start.
            // Longer candidates that parse to NaN are dropped silently.
            if (test.length() > 1) {
                if (Double.isNaN(PriceConverter.parsePrice(test, monthCode))) {
                    return;
                }
            }

            try {
                // Failures from the base insertion are reported and not rethrown.
                super.insertString(offset, str, a);
            } catch (Throwable t) {
                ErrorReporter.report(t, getClass(), "insert string [" + str + "]");
            }
        }
    }

    /**
     * Accepts twelve letters as month codes; any other char, including the unset zero char, is
     * rejected.
     */
    private boolean isMonthCode(char c) {
        switch (c) {
            case 'E':
            case 'F':
            case 'H':
            case 'M':
            case 'O':
            case 'Q':
            case 'S':
            case 'T':
            case 'U':
            case 'V':
            case 'X':
            case 'Y':
                return true;
            default:
                return false;
        }
    }

    private boolean isMonthCodeAllowed(char monthCode) {
        return isMonthCode(monthCode) &&
                PriceConverter.isFractional();
    }
}
