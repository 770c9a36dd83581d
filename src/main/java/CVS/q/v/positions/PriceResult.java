package CVS.q.v.positions;

import java.util.Objects;

/**
 * Fair value and greeks of one option position, as the calculator computed them.
 */
class PriceResult {

	double delta;
	double gamma;
	double theta;
	double vega;
	double rho;
	/** fair value from the option price and the cost */
	double fairValue;
	/** fair value the greeks were computed at */
	double greeksFairValue;
	
	PriceResult(final OcpoCalculator calculator) {
		super();
		
		Objects.requireNonNull(calculator);
	}
}
