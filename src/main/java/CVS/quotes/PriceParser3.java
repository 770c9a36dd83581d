/*
 * Splits a price string into a sign, an optional colon-separated tick count and the remaining
 * text, which PriceCodec decodes using the given format symbol. The results of the latest parse
 * stay readable through the getters.
 */
package CVS.quotes;

import CVS.contract.PriceCodec;
import java.util.Objects;

class PriceParser3 {

	private double price;
	private long fractionTicks;

	PriceParser3(QuoteDataSource4 source) {
		Objects.requireNonNull(source);
	}

	// Format: [-]price[:fractionTicks]
	public void parse(char pfi, String raw) {
		// Both results are reset first, so an empty string yields NaN and 0, and an unparsable
		// tick part yields 0.
		fractionTicks = 0L;
		price = Double.NaN;
		if (raw.length() > 0) {
			boolean negative = false;
			if (raw.startsWith("-")) {
				negative = true;
				raw = raw.substring(1);
			}
			int colon = raw.indexOf(':');
			if (colon >= 0) {
				try {
					fractionTicks = Long.parseLong(raw.substring(colon + 1));
				} catch (Throwable throwable) {
				}
				raw = raw.substring(0, colon);
			}
			price = PriceCodec.decodeValue(pfi, negative, raw);
		}
	}

	public double getPrice() {
		return price;
	}

	public long getFractionTicks() {
		return fractionTicks;
	}
}
