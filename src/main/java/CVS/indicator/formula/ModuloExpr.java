package CVS.indicator.formula;

import CVS.whatif.plotter.ValueFunction;

class ModuloExpr implements ValueFunction {
	private ValueFunction left;
	private ValueFunction right;

	public ModuloExpr(ValueFunction left, ValueFunction right) {
		this.left = left;
		this.right = right;
	}

	/**
	 * Operands truncate toward zero first: 7.9 % 3.2 gives 7 % 3 = 1. A right side truncating to 0
	 * throws ArithmeticException.
	 */
	public double evaluate(Object context) {
		return (int) left.evaluate(context) % (int) right.evaluate(context);
	}

	public ValueFunction getLeft() {
		return left;
	}

	public ValueFunction getRight() {
		return right;
	}

}
