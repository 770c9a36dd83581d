/*
 * Returns 1 when two provider results differ under Double.compare, else 0.
 */
package CVS.indicator.formula;

import CVS.chart.ValueProvider;

class NotEqualsExpr implements ValueProvider {
	private ValueProvider left;
	private ValueProvider right;

	public NotEqualsExpr(ValueProvider left, ValueProvider right) {
		this.left = left;
		this.right = right;
	}

	public double valueOf(Object context) {
		// This is the exact complement of EqualsExpr: NaN vs NaN gives 0, and 0.0 vs -0.0 gives 1.
		int i = Double.compare(left.valueOf(context), right.valueOf(context));
		return (i != 0) ? 1 : 0;
	}

	public ValueProvider getLeft() {
		return left;
	}

	public ValueProvider getRight() {
		return right;
	}
}
