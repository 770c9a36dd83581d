package CVS.ui.format;

import java.text.DecimalFormat;

/**
 * Absolute Value Number Formatting.
 */
public class AbsoluteNumberFormatter {
    private static final DecimalFormat numberFormat;

    static {
        // With no required integer digit, 0.5 formats as ".5". -2.456 gives "2.46".
        numberFormat = new DecimalFormat("#.##");
        numberFormat.setDecimalSeparatorAlwaysShown(false);
    }

    /**
     * Formats a number using the absolute value.
     *
     * @param value the number to format
     * @return formatted string with no negative sign or accounting parentheses
     */
    public static String formatAbsolute(double value) {
        double absValue = Math.abs(value);
        return numberFormat.format(absValue);
    }
}
