/*
 * Single-value price snapshot that SimplePricer compares between recalculations.
 */
package CVS.q.v.positions;

import java.util.Objects;

class SimplePrice {

	double price;
	
	SimplePrice(final SimplePricer pricer) {
		super();
		
		Objects.requireNonNull(pricer);
	}
}
