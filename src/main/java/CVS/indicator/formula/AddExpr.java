package CVS.indicator.formula;

import CVS.whatif.plotter.ValueFunction;

class AddExpr implements ValueFunction {
	private ValueFunction left;
	private ValueFunction right;

	/**
	 * A null left operand becomes constant 0, so a lone right side evaluates as 0 + right.
	 */
	public AddExpr(ValueFunction left, ValueFunction right) {
		if (left == null) {
			left = Constant.of(0);
		}
		this.left = left;
		this.right = right;
	}

	public double evaluate(Object context) {
		return left.evaluate(context) + right.evaluate(context);
	}

	public ValueFunction getLeft() {
		return left;
	}

	public ValueFunction getRight() {
		return right;
	}
}
