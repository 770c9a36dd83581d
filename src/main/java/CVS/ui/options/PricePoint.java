/*
 * Holds one strike's custom volatility value as both text and parsed number; the manager passed to
 * the constructor is not kept.
 */
package CVS.ui.options;

public class PricePoint {

    private double value;
    private String valText;
    private String strike;

    PricePoint(CustomVolatilityManager manager, String valueText, String strike) {
        this.strike = strike;
        setVal(valueText);
    }

    public double getValue() {
        return value;
    }

    public String getValText() {
        return valText;
    }

    /**
     * Empty text gives NaN. A leading '~' is removed before parsing but kept in valText, so
     * "~0.25" gives value 0.25 with text "~0.25". Text that cannot be parsed gives NaN and sets
     * the text to empty.
     */
    final void setVal(String valText) {
        this.valText = valText;
        if (valText.length() == 0 || valText.equals("")) {
            this.value = Double.NaN;
        } else {
            try {
                if (valText.charAt(0) == '~') {
                    valText = valText.substring(1);
                }
                value = Double.parseDouble(valText);
            } catch (NumberFormatException e) {
                this.value = Double.NaN;
                this.valText = "";
            }
        }
    }

    public String getStrike() {
        return strike;
    }

    public String toString() {
        return valText;
    }
}
