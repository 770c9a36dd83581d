/*
 * Snapshot of one SpreadPricer result; SpreadPricer compares all eight fields to decide whether to
 * republish.
 */
package CVS.q.v.positions;

import java.util.Objects;

class SpreadPrice {

	double volatility;
	double delta;
	double gamma;
	double theta;
	double vega;
	double rho;
	double fairValue;
	double currency;
	
	SpreadPrice(final SpreadPricer pricer) {
		super();
		
		Objects.requireNonNull(pricer);
	}
}
