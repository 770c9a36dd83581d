/*
 * Text cell that shows a double, with "N/A" for NaN. A non-blank price mode, after optional
 * mapping through the symbol mapper, is formatted by the value formatter when CurrencyManager
 * reports it available, and by PriceConverter otherwise. A blank mode uses plain decimals with a
 * capped number of places. showSign adds "+" to positive values. A value equal to the last one is
 * not formatted again.
 */
package CVS.chart;

import CVS.quotes.PriceConverter;
import CVS.chart.currency.CurrencyManager;
import CVS.chart.currency.ValueFormatter;
import CVS.util.DoubleStrings;
import CVS.util.MathUtil;

class TooltipNumberText extends TooltipText {

    private char symbol;
    private double value;
    private boolean showSign;

    private CharMapper symbolMapper;

    private ValueFormatter formatter;

    public TooltipNumberText(ChartTooltip tooltip, char pm, ValueFormatter _formatter) {
        this(tooltip, pm, false, _formatter);
    }

    public TooltipNumberText(ChartTooltip tooltip, char pm, boolean _showSign, ValueFormatter _formatter) {

        super(tooltip, "N/A");
        if (tooltip == null) throw new NullPointerException();

        symbol = pm;
        showSign = _showSign;
        formatter = _formatter;

        // Starting at NaN matches the "N/A" text, so a first setValue(NaN) changes nothing.
        value = Double.NaN;

    }

    @Override
    public void release() {

        if (isReleased2()) return;

        super.release();

    }

    /**
     * With text given, it is shown as is and only the value is stored. A later setValue with that
     * same value then keeps this text.
     */
    public void setValueWithText(double v, String t) {

        if (t == null) {

            setValue(v);

        } else {

            value = v;

            setText(t);

        }

    }

    public void setValue(double value) {

        // Double.compare treats NaN as equal to NaN, but 0.0 and -0.0 as different.
        if (Double.compare(this.value, value) == 0) return;

        this.value = value;

        String t = "";

        if (Double.isNaN(value)) {

            t = "N/A";

        } else {

            if (symbol != ' ') {

                t = formatValue(symbol, value);

            } else {

                // Places are capped at 2 for magnitudes of 1 or more and at 4 otherwise. For
                // example, if 12.3456 reports 4 places it shows 2, and if 0.000123 reports 6 it
                // shows 4.
                int decPlaces = MathUtil.decimalPlaces(value);

                if (Double.compare(Math.abs(value), 1.0) >= 0 && decPlaces > 2)
                        decPlaces = 2;

                if (decPlaces > 4) decPlaces = 4;

                t = DoubleStrings.formatDecimal(value, decPlaces);

            }

            // Zero and negative values get no "+".
            if (showSign && Double.compare(value, 0.0) > 0)
                t = "+" + t;

        }

        setText(t);

    }

    /**
     * Takes effect only at the next formatting; setting the same value again will not refresh the
     * text.
     */
    public void setSymbolMapper(CharMapper filter) {
        this.symbolMapper = filter;
    }

    private String formatValue(char pm, double v) {

        if (symbolMapper != null) pm = symbolMapper.mapChar(pm);

        String s = "";

        if (CurrencyManager.isAvailable(formatter)) {

            s = formatter.format(v, pm);

        } else {

            s = PriceConverter.formatValue(v, pm);

        }

        return s;

    }

}
