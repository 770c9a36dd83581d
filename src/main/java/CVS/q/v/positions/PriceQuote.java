/*
 * Holds one quote's price, bid and ask for OcpoCalculator; all three start at 0.0.
 */
package CVS.q.v.positions;

import java.util.Objects;

class PriceQuote {

	public double price;
	public double bid;
	public double ask;
	
	PriceQuote(final OcpoCalculator calculator) {
		super();

		Objects.requireNonNull(calculator);
	}
}
