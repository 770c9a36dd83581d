package CVS.G.expression;

import CVS.util.MathUtil;

/**
 * Division operator (/) function.
 */
class DivideOperator extends BinaryOperator2 {
	/**
	 * Divide two numbers.
	 * @param left numerator.
	 * @param right denominator.
	 */
	@Override
	public double apply(double left, double right) {
		double value = Double.NaN;

		try {
			// A denominator that MathUtil.compareAsZero treats as zero leaves the result NaN
			// rather than infinite.
			if (MathUtil.compareAsZero(right, 0.0) != 0) {
				value = left / right;
			}
		} catch (Throwable cause) {
			return Double.NaN;
		}

		return value;
	}

	/** Get the string representation of the expression. */
	@Override
	public String toString() {
		return "/";
	}
}
