/*
 * Index-rate pricing function: both three-argument forms return ratioV times 1000, e.g. 1.25 gives
 * 1250.0, while the two- and one-argument forms return their first value.
 */
package CVS.equivalents;

import java.util.Objects;

public class IndexConverter implements PricingFunction {

	public IndexConverter(UnitConverter converter) {
		Objects.requireNonNull(converter);
	}

	@Override
	public double calculate(double unused, double ratioV, double pow) {
		return ratioV * 1000;
	}

	@Override
	public double calculate(long unused, double ratioV, double pow) {

		return ratioV * 1000;
	}

	@Override
	public double calculate(double ratioV, double pow) {
		return ratioV;
	}

	@Override
	public double calculate(double val) {
		return val;
	}
}
