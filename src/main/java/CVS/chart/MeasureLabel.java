/*
 * Turns a numeric value into label text for a CalloutAnnotation and caches it, so repeated
 * setValue calls with the same value skip formatting; getText returns the empty string until a
 * first new value arrives.
 */
package CVS.chart;

import CVS.chart.currency.CurrencyManager;
import CVS.chart.currency.ValueFormatter;
import CVS.quotes.PriceConverter;

import java.util.Objects;

/**
 *
 * Formats a value into label text, keeping the text of the last value.
 *
 */

class MeasureLabel {

	private char formatChar;
	private double lastValue;
	private double scale;
	private String text;
	private ValueFormatter formatter;

	public MeasureLabel(CalloutAnnotation owner, char formatChar, double scale, final ValueFormatter valueFormatter) {
		Objects.requireNonNull(owner);
		this.formatChar = formatChar;
		this.scale = scale;
		this.formatter = valueFormatter;

		// NaN as the start value makes the first call format, unless that call also passes NaN,
		// since Double.compare treats NaN as equal to NaN.
		lastValue = Double.NaN;
		text = "";
	}

	public char getFormatChar() {
		return formatChar;
	}

	public void setValue(double value) {
		if (Double.compare(lastValue, value) == 0)
			return;
		lastValue = value;
		char fc = formatChar;
		// A formatter accepted by CurrencyManager wins; otherwise PriceConverter formats, with a
		// decimal-mode format char derived from scale.
		if (CurrencyManager.isAvailable(formatter)) {
			text = formatter.format(value, fc);
		} else {
			if (PriceConverter.isDecimal()) {

				char pfi = PriceConverter.getDecimalPfi(fc, scale);

				if (pfi != fc)
					fc = pfi;
			}

			text = PriceConverter.formatValue(value, fc);
		}
	}

	public String getText() {
		return text;
	}
}
