/*
 * Turns a Money amount into a dollar string, using a plain "$" form for zero and positive values
 * and a parenthesized form for negatives.
 */
package CVS.ui.format;

import CVS.contract.Money;

import java.text.DecimalFormat;

/**
 * Currency Formatting.
 */
public class CurrencyFormatter {


    private static final DecimalFormat negativeFormat = createNegativeFormat();
    private static final DecimalFormat positiveFormat = createPositiveFormat();

    /**
     * Negative amounts print their magnitude with negativeFormat, so -12.5 gives "($12.5)" and 12.5 gives "$12.5".
     */
    public static String formatSignedAmount(Money money) {
        int sign = LayoutUtils.compareSign(money);
        double amount = money.getAmount();
        if (sign >= 0) {
            return positiveFormat.format(amount);
        }
        // Negative amounts are shown by their magnitude
        double positiveAmount = Math.abs(amount);
        // Taking the magnitude first matters: DecimalFormat would otherwise put a minus before the
        // parenthesized prefix, giving "-($12.5)".
        return negativeFormat.format(positiveAmount);
    }

    private static DecimalFormat createPositiveFormat() {
        // No grouping and at most two fraction digits: 1234.5 gives "$1234.5" and 3 gives "$3".
        DecimalFormat format = new DecimalFormat("$#.##");
        format.setDecimalSeparatorAlwaysShown(false);
        return format;
    }

    private static DecimalFormat createNegativeFormat() {
        DecimalFormat format = new DecimalFormat("($#.##)");
        format.setDecimalSeparatorAlwaysShown(false);
        return format;
    }
}
