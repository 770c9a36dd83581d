package CVS.indicator.formula;

import CVS.whatif.plotter.ValueFunction;

class AbsExpr implements ValueFunction {

	private ValueFunction inner;

	public AbsExpr(ValueFunction inner) {
		this.inner = inner;
	}

	public double evaluate(Object context) {
		double v = inner.evaluate(context);
		// NaN fails v < 0 and is returned as is; -0.0 also stays -0.0.
		return (v < 0 ? -v : v);
	}

	public ValueFunction getInner() {
		return inner;
	}
}
