/*
 * Caps a whole-number cell's reading to the range 1 to 31. A stored value that is NaN, below 1 or
 * above 31 reads as 1.0; for example, 32.0 reads as 1.0 and 31.0 reads as 31.0.
 */
package CVS.quotes;

import java.util.Objects;

public class BoundedValue extends WholeNumberCell {
	protected BoundedValue(QuoteModel store) {
		super(store);
		Objects.requireNonNull(store);
	}

	@Override
	public double getValue() {
		double rawValue = super.getValue();
		if (Double.isNaN(rawValue)) {
			return 1.0;
		} else if (Double.compare(rawValue, 1.0) < 0) {
			return 1.0;
		} else if (Double.compare(rawValue, 31.0) > 0) {
			return 1.0;
		} else {
			return rawValue;
		}
	}
}
