/*
 * Subtracts the right provider's result from the left's on the same context.
 */
package CVS.indicator.formula;

import CVS.chart.ValueProvider;

class SubtractExpr implements ValueProvider {

	private ValueProvider left;
	private ValueProvider right;

	public SubtractExpr(ValueProvider left, ValueProvider right) {
		// A null left becomes constant zero, so a node built with only a right operand yields its
		// negation; a right value of 5 gives -5.
		if (left == null) {
			left = Constant.of(0);
		}
		this.left = left;
		this.right = right;
	}

	public double valueOf(Object context) {
		return left.valueOf(context) - right.valueOf(context);
	}

	public ValueProvider getLeft() {
		return left;
	}

	public ValueProvider getRight() {
		return right;
	}

}
