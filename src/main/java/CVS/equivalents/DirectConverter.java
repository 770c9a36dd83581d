/*
 * Direct-rate pricing function: the three-argument forms multiply by pow and divide by one
 * million, e.g. 3 and 2,000,000 give 6.0, the two-argument form adds, and the one-argument form
 * returns its input.
 */
package CVS.equivalents;

import java.util.Objects;

public class DirectConverter implements PricingFunction {

	public DirectConverter(UnitConverter o) {
		Objects.requireNonNull(o);
	}

	@Override
	public double calculate(double bid, double ratioV, double pow) {
		return ratioV * pow / 1000000.0;
	}

	@Override
	public double calculate(long val, double bid, double pow) {
		return val * pow / 1000000.0;
	}

	@Override
	public double calculate(double ratioV, double pow) {
		return ratioV + pow;
	}

	@Override
	public double calculate(double val) {
		return val;
	}
}
