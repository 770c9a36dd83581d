package CVS.indicator.formula;

import CVS.whatif.plotter.ValueFunction;

class NotEqualsExpr implements ValueFunction {
	private ValueFunction left;
	private ValueFunction right;

	public NotEqualsExpr(ValueFunction left, ValueFunction right) {
		this.left = left;
		this.right = right;
	}

	public double evaluate(Object context) {
		// Through Double.compare, NaN != NaN gives 0 and 0.0 != -0.0 gives 1.
		int i = Double.compare(left.evaluate(context), right.evaluate(context));
		return (i != 0) ? 1 : 0;
	}

	public ValueFunction getLeft() {
		return left;
	}

	public ValueFunction getRight() {
		return right;
	}
}
