/*
 * Indirect-rate pricing function built on reciprocals: one-argument 1/val, two-argument 1/ratioV +
 * pow, so 4 and 0.5 give 0.75.
 */
package CVS.equivalents;

import java.util.Objects;

public class IndirectConverter implements PricingFunction {

	public IndirectConverter(UnitConverter converter) {
		Objects.requireNonNull(converter);
	}

	@Override
	public double calculate(double bid, double ratioV, double pow) {
		// The cast truncates: ratioV 3 and pow 500,000 give 1.5, which is returned as 1.0.
		return (long) ((ratioV * pow) / 1000000.0);
	}

	@Override
	public double calculate(long val, double ratioV, double pow) {

		// -1 yields 0; otherwise val 4, pow 500,000 and ratioV 2 give 1.0.
		if (val == -1) {
			return 0;
		}

		return (val * pow / 1000000.0 / ratioV);
	}

	@Override
	public double calculate(double ratioV, double pow) {
		return (1 / ratioV) + pow;
	}

	@Override
	public double calculate(double val) {
		return 1 / val;
	}
}
