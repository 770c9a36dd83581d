/*
 * Adds the results of two providers, evaluated on the same context with the left operand first.
 */
package CVS.indicator.formula;

import CVS.chart.ValueProvider;

class AddExpr implements ValueProvider {
	private ValueProvider left;
	private ValueProvider right;

	public AddExpr(ValueProvider left, ValueProvider right) {
		// A null left operand becomes constant zero, so a node built with only a right operand
		// yields 0 + right; right gets no default.
		if (left == null) {
			left = Constant.of(0);
		}
		this.left = left;
		this.right = right;
	}

	public double valueOf(Object context) {
		return left.valueOf(context) + right.valueOf(context);
	}

	public ValueProvider getLeft() {
		return left;
	}

	public ValueProvider getRight() {
		return right;
	}
}
