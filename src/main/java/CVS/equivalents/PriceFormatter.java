/*
 * Formats prices as strings for a currency code set through setCurrency, and scales values by a
 * power of ten chosen with a digit character. formatPrice needs setCurrency to have been called
 * first.
 */
package CVS.equivalents;

import CVS.contract.PriceCodec;

public class PriceFormatter {
    private String currency;

    public PriceFormatter() {
    }

    // Inserts a comma before every third character, counted from the end of the string.
    public String groupThousands(String prc) {
        StringBuffer sb = new StringBuffer(prc);
        if (prc != null) {
            for (int i = prc.length(); i > 3 && i % 3 >= 0; i -= 3) {
                sb.insert(i - 3, new char[]{','}, 0, 1);
                prc = sb.toString();
            }
        }

        return prc;
    }

    public String formatPrice(double prc) {
        String res = "-";
        // With no currency set, the result is the placeholder "-".
        if (this.currency == null) {
            return res;
        } else {
            String formatted;
            // Codes are compared ignoring case. 6J and JE multiply the price by 100 before
            // formatting (1.25 becomes 125.0), 6L multiplies it by 10, and all other codes leave
            // it as it is. Each group passes its own format character, and any code not listed
            // here falls to the last else.
            if (!this.currency.equalsIgnoreCase("ERY") && !this.currency.equalsIgnoreCase("HUF") && !this.currency.equalsIgnoreCase("M6J")) {
                if (!this.currency.equalsIgnoreCase("6J") && !this.currency.equalsIgnoreCase("JE")) {
                    if (!this.currency.equalsIgnoreCase("EDY") && !this.currency.equalsIgnoreCase("CZK")) {
                        if (this.currency.equalsIgnoreCase("6L")) {
                            prc *= 10.0D;
                            formatted = PriceCodec.formatValue('4', prc);
                        } else if (this.currency.equalsIgnoreCase("ERP")) {
                            formatted = PriceCodec.formatValue('5', prc);
                        } else {
                            formatted = PriceCodec.formatValue('4', prc);
                        }
                    } else {
                        formatted = PriceCodec.formatValue('3', prc);
                    }
                } else {
                    prc *= 100.0D;
                    formatted = PriceCodec.formatValue('2', prc);
                }
            } else {
                formatted = PriceCodec.formatValue('2', prc);
            }

            return formatted;
        }
    }

    /**
     * Multiplies by ten to the power of the digit: 1.5 with '3' gives 1500.0, and any non-digit
     * character gives 0.0.
     */
    public static double scaleByDigit(double prc, char str) {
        double res = prc * (double)digitToPower(str);
        return res;
    }

    /**
     * Maps '0' to '9' onto 1 through 10^9, all of which fit in an int; any other character maps to
     * 0.
     */
    private static int digitToPower(char str) {
        switch(str) {
            case '0':
                return 1;
            case '1':
                return 10;
            case '2':
                return 100;
            case '3':
                return 1000;
            case '4':
                return 10000;
            case '5':
                return 100000;
            case '6':
                return 1000000;
            case '7':
                return 10000000;
            case '8':
                return 100000000;
            case '9':
                return 1000000000;
            default:
                return 0;
        }
    }

    public void setCurrency(String curr) {
        this.currency = curr;
    }
}
