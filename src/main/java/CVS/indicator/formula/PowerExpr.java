package CVS.indicator.formula;

import CVS.whatif.plotter.ValueFunction;

class PowerExpr implements ValueFunction {
	private ValueFunction left;
	private ValueFunction right;

	public PowerExpr(ValueFunction left, ValueFunction right) {
		this.left = left;
		this.right = right;
	}

	/**
	 * Follows Math.pow, so a negative base with a fractional exponent, such as (-8)^(1/3), gives
	 * NaN.
	 */
	public double evaluate(Object context) {
		return (double) Math.pow(left.evaluate(context), right.evaluate(context));
	}

	public ValueFunction getLeft() {
		return left;
	}

	public ValueFunction getRight() {
		return right;
	}
}
