package CVS.indicator.formula;

import CVS.whatif.plotter.ValueFunction;

public class OrExpr implements ValueFunction {
	private ValueFunction left;
	private ValueFunction right;

	public OrExpr(ValueFunction left, ValueFunction right) {
		this.left = left;
		this.right = right;
	}

	/**
	 * Only values above zero count as true, so zero and NaN are false; right is skipped when left
	 * is true.
	 */
	public double evaluate(Object context) {
		return (left.evaluate(context) > 0 || right.evaluate(context) > 0 ? 1 : 0);
	}

	public ValueFunction getLeft() {
		return left;
	}

	public ValueFunction getRight() {
		return right;
	}
}
