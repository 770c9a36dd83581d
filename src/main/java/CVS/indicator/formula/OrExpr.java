/*
 * Applies logical or to numeric truth values, where a result above zero is true; the answer is 1
 * or 0.
 */
package CVS.indicator.formula;

import CVS.chart.ValueProvider;

public class OrExpr implements ValueProvider {
	private ValueProvider left;
	private ValueProvider right;

	public OrExpr(ValueProvider left, ValueProvider right) {
		this.left = left;
		this.right = right;
	}

	public double valueOf(Object context) {
		// Short-circuits, so the right operand is evaluated only when the left is not positive;
		// NaN counts as false.
		return (left.valueOf(context) > 0 || right.valueOf(context) > 0 ? 1 : 0);
	}

	public ValueProvider getLeft() {
		return left;
	}

	public ValueProvider getRight() {
		return right;
	}
}
