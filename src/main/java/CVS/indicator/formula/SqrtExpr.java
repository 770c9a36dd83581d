package CVS.indicator.formula;

import CVS.whatif.plotter.ValueFunction;

class SqrtExpr implements ValueFunction {
	private ValueFunction inner;

	public SqrtExpr(ValueFunction inner) {
		this.inner = inner;
	}

	/**
	 * Negative input gives NaN, following Math.sqrt.
	 */
	public double evaluate(Object context) {
		return (double) Math.sqrt(inner.evaluate(context));
	}
	public ValueFunction getInner() {
		return inner;
	}
}
