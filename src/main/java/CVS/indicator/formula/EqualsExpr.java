package CVS.indicator.formula;

import CVS.whatif.plotter.ValueFunction;

class EqualsExpr implements ValueFunction {
	private ValueFunction left;
	private ValueFunction right;

	public EqualsExpr(ValueFunction left, ValueFunction right) {
		this.left = left;
		this.right = right;
	}

	public double evaluate(Object context) {
		// Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==.
		int i = Double.compare(left.evaluate(context), right.evaluate(context));
		return (i == 0) ? 1 : 0;
	}

	public ValueFunction getLeft() {
		return left;
	}

	public ValueFunction getRight() {
		return right;
	}
}
