package CVS.indicator.formula;

import CVS.whatif.plotter.ValueFunction;

class LessEqualExpr implements ValueFunction {
	private ValueFunction left;
	private ValueFunction right;

	public LessEqualExpr(ValueFunction left, ValueFunction right) {
		this.left = left;
		this.right = right;
	}

	public double evaluate(Object context) {
		double l = left.evaluate(context);
		double r = right.evaluate(context);
		// NaN on either side gives 0. Double.compare ranks 0.0 above -0.0, so 0.0 <= -0.0 gives 0.
		if (Double.isNaN(l) || Double.isNaN(r)) {
			return 0;
		}
		return (Double.compare(l, r) <= 0 ? 1 : 0);
	}

	public ValueFunction getLeft() {
		return left;
	}

	public ValueFunction getRight() {
		return right;
	}
}
