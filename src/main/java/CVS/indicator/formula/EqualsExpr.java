/*
 * Returns 1 when two provider results are equal under Double.compare, else 0.
 */
package CVS.indicator.formula;

import CVS.chart.ValueProvider;

class EqualsExpr implements ValueProvider {
	private ValueProvider left;
	private ValueProvider right;

	public EqualsExpr(ValueProvider left, ValueProvider right) {
		this.left = left;
		this.right = right;
	}

	public double valueOf(Object context) {
		// Double.compare treats NaN as equal to NaN and orders 0.0 above -0.0, so NaN vs NaN gives
		// 1 and 0.0 vs -0.0 gives 0.
		int i = Double.compare(left.valueOf(context), right.valueOf(context));
		return (i == 0) ? 1 : 0;
	}

	public ValueProvider getLeft() {
		return left;
	}

	public ValueProvider getRight() {
		return right;
	}
}
