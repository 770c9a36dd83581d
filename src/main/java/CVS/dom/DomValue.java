package CVS.dom;

import CVS.contract.PriceCodec;

import java.util.Objects;

/**
 * Parses quote values with an optional ":scale" suffix into (double, scale).
 * 
 */
class DomValue {
	/**
	 * Possibly-nan value of quote parsed from given string
	 */
	private double value;
	/**
	 * Scale parsed from given string.
	 */
	private int scale;

	/**
	 * The subscription is only checked for null, not kept.
	 */
	DomValue(DomSubscription subscription) {
		Objects.requireNonNull(subscription);
	}

	/**
	 * Perform parsing. For an empty text the result values are NaN/0; an
	 * unparsable scale leaves the scale at 0.
	 */
	public void parse(char pfi, String text) {
		scale = 0;
		value = Double.NaN;
		// The sign is removed before the colon split. "-12:2" gives scale 2 and decodes "12" with
		// the sign flag set.
		if (text.length() > 0) {
			boolean signValue = false;
			if (text.startsWith("-")) {
				signValue = true;
				text = text.substring(1);
			}
			int colon = text.indexOf(':');
			if (colon >= 0) {
				try {
					scale = Integer.parseInt(text.substring(colon + 1));
				} catch (Throwable ex) {
				}
				text = text.substring(0, colon);
			}
			value = PriceCodec.decodeValue(pfi, signValue, text);
		}
	}

	public double getValue() {
		return value;
	}

	public int getScale() {
		return scale;
	}
}
