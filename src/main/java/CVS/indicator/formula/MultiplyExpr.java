package CVS.indicator.formula;

import CVS.whatif.plotter.ValueFunction;

class MultiplyExpr implements ValueFunction {
	private ValueFunction left;
	private ValueFunction right;

	public MultiplyExpr(ValueFunction left, ValueFunction right) {
		this.left = left;
		this.right = right;
	}

	/**
	 * Plain double product; NaN in either operand gives NaN, and a null operand gets no default.
	 */
	public double evaluate(Object context) {
		return left.evaluate(context) * right.evaluate(context);
	}

	public ValueFunction getLeft() {
		return left;
	}

	public ValueFunction getRight() {
		return right;
	}
}
