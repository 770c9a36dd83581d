/*
 * Holds one double, with NaN meaning no value, and caches its text form until the value changes.
 */
package CVS.quotes;

import java.util.Objects;

public class DoubleValue {
	private double value;
	private String text;

	public DoubleValue(QuoteModel store) {
		Objects.requireNonNull(store);
		value = Double.NaN;
	}

	public void setValue(double value) {
		// Double.compare treats NaN as equal to NaN, so setting NaN on an empty holder keeps the
		// cached text.
		if (Double.compare(this.value, value) == 0) {
			return;
		}
		this.value = value;
		// Dropping the text makes getText format the new value on its next call.
		text = null;
	}

	public double getValue() {
		return value;
	}

	public void clear() {
		if (Double.isNaN(value)) {
			return;
		}
		value = Double.NaN;
		text = null;
	}

	public boolean hasValue() {
		return !Double.isNaN(value);
	}

	public String getText() {
		if (text == null) {
			text = formatValue(value);
		}
		return text;
	}

	protected String formatValue(double value) {
		// A cleared holder formats as empty text.
		if (Double.isNaN(value)) {
			return "";
		}
		return String.valueOf(value);
	}
}
