package CVS.indicator.formula;

import CVS.chart.ValueProvider;

/**
 * Returns 1 when the left result is strictly greater than the right, else 0.
 */
class GreaterExpr implements ValueProvider {
	private ValueProvider left;
	private ValueProvider right;

	public GreaterExpr(ValueProvider left, ValueProvider right) {
		this.left = left;
		this.right = right;
	}

	public double valueOf(Object context) {
		double l = left.valueOf(context);
		double r = right.valueOf(context);
		// A NaN on either side gives 0; because Double.compare orders 0.0 above -0.0, 0.0 > -0.0
		// gives 1.
		if (Double.isNaN(l) || Double.isNaN(r)) {
			return 0;
		}
		return (Double.compare(l, r) > 0 ? 1 : 0);
	}

	public ValueProvider getLeft() {
		return left;
	}

	public ValueProvider getRight() {
		return right;
	}
}
