package CVS.indicator.formula;

import CVS.chart.ValueProvider;

/**
 * Implements the operation of dividing 2 expressions, remembers the arguments
 * for future use.
 */
class Divide implements ValueProvider {
	private ValueProvider left;
	private ValueProvider right;

	public Divide(ValueProvider left, ValueProvider right) {
		this.left = left;
		this.right = right;
	}

	@Override
	public double valueOf(Object cave) {
		// No zero check is made. IEEE division gives an infinity for a non-zero value over 0 and
		// NaN for 0/0. The left side is evaluated first.
		return left.valueOf(cave) / right.valueOf(cave);
	}

	public ValueProvider getLeft() {
		return left;
	}

	public ValueProvider getRight() {
		return right;
	}
}
