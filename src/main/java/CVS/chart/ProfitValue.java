/*
 * Keeps a previous and a last value, derives the change and the percentage change, and formats
 * both as signed text on demand. setValues recomputes the numbers and clears the cached strings.
 * The text getters rebuild the strings through updateFormatted, which formats the change through
 * the custom formatter or the mapped pad character. setValues, reset and the text getters
 * synchronize on the instance, so numbers and cached strings are updated together.
 */
package CVS.chart;

import CVS.chart.currency.CurrencyManager;
import CVS.chart.currency.ValueFormatter;
import CVS.quotes.PriceConverter;
import CVS.util.DoubleStrings;

class ProfitValue extends TextHolder {

    private char padChar;

    private double last;
    private double previous;
    private double change;
    private double changePercent;

    private String formattedChange;
    private String formattedPercent;

    private ValueFormatter customFormatter;
    private CharMapper formatter;

    /**
     * Creates an instance of ProfitValue
     */
    public ProfitValue(String label) {
        super(label);

        previous = Double.NaN;
        last = Double.NaN;
        change = Double.NaN;
        changePercent = Double.NaN;

        formattedChange = "N/A";
        formattedPercent = "N/A";

        padChar = ' ';
    }

    public double getChange() {
        return change;
    }

    public double getChangePercent() {
        return changePercent;
    }

    public synchronized String getFormattedChange() {
        updateFormatted();
        return formattedChange;
    }

    public synchronized String getFormattedPercent() {
        updateFormatted();
        return formattedPercent;
    }

    public synchronized void setValues(double previousC, double lastC) {
        // A stored NaN never equals anything, so after construction or reset the first call always
        // recomputes.
        if (lastC != last || previousC != previous) {
            last = lastC;
            previous = previousC;

            change = lastC - previousC;
            changePercent = Double.NaN;
            if (!Double.isNaN(change)) {
                // The percentage is taken only for a nonzero previous value: previous 50 and last
                // 55 give change 5 and 10 percent, while a previous of 0 leaves the percentage
                // NaN, shown as "N/A".
                if (Double.compare(previous, 0.0) != 0) {
                    changePercent = (change * 100.0) / previous;
                }
            }

            formattedChange = null;
            formattedPercent = null;
      }
    }

    private synchronized void updateFormatted() {
        if (formattedChange == null) {
            formattedChange = "N/A";

            if (!Double.isNaN(change)) {
                String sign = "";
                // Only a positive change gets a "+"; a zero change is written with no sign.
                if (Double.compare(change, 0.0) > 0) {
                    sign = "+";
                }

                formattedChange = sign + formatValue(change);
            }
        }

        if (formattedPercent == null) {
            formattedPercent = "N/A";

            if (!Double.isNaN(changePercent)) {
                // Unlike the change, a zero percentage gets the "+" prefix; the percentage is
                // always formatted to two decimals.
                if (Double.compare(changePercent, 0.0) < 0) {
                    formattedPercent = DoubleStrings.formatDecimal(changePercent, 2) + "%";
                } else {
                    formattedPercent = "+" + DoubleStrings.formatDecimal(changePercent, 2) + "%";
                }
            }
        }
    }

    public synchronized void reset() {
        previous = Double.NaN;
        last = Double.NaN;
        change = Double.NaN;
        changePercent = Double.NaN;

        formattedChange = "N/A";
        formattedPercent = "N/A";

        padChar = ' ';
    }

    public void setFormatter(CharMapper f) {
        formatter = f;
    }

    public void setPadChar(char padValue) {
        padChar = padValue;
    }

    public char getPadChar() {
        return padChar;
    }

    public void setCustomFormatter(ValueFormatter custom) {
        customFormatter = custom;
        // Only the change text is cleared, because the percentage is formatted without the custom
        // formatter.
        formattedChange = null;
    }

    /**
     * Formats a value with the custom formatter when it is available,
     * otherwise with the (mapped) pad character.
     */
    private String formatValue(double di) {
        char pad = padChar;
        if (formatter != null) {
            pad = formatter.mapChar(pad);
        }

        String ret = null;
        // The custom formatter is used only when CurrencyManager reports it available; if it
        // returns null, formatting falls back to the pad character.
        if (CurrencyManager.isAvailable(customFormatter)) {
            ret = customFormatter.format(di);
        }

        if (ret == null) {
            ret = PriceConverter.formatValue(di, pad);
        }

        return ret;
    }

}
