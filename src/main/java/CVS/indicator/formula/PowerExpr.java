/*
 * Raises the left result to the power of the right with Math.pow; 2 and 3 give 8, and a negative
 * base with a fractional exponent gives NaN.
 */
package CVS.indicator.formula;

import CVS.chart.ValueProvider;

class PowerExpr implements ValueProvider {
	private ValueProvider left;
	private ValueProvider right;

	public PowerExpr(ValueProvider left, ValueProvider right) {
		this.left = left;
		this.right = right;
	}

	public double valueOf(Object context) {
		return Math.pow(left.valueOf(context), right.valueOf(context));
	}

	public ValueProvider getLeft() {
		return left;
	}

	public ValueProvider getRight() {
		return right;
	}
}
