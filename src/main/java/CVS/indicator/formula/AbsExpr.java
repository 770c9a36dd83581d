/*
 * Returns the absolute value of the wrapped provider's result; NaN passes through unchanged
 * because NaN < 0 is false.
 */
package CVS.indicator.formula;

import CVS.chart.ValueProvider;

class AbsExpr implements ValueProvider {

	private ValueProvider inner;

	public AbsExpr(ValueProvider inner) {
		this.inner = inner;
	}

	public double valueOf(Object context) {
		double v = inner.valueOf(context);
		return (v < 0 ? -v : v);
	}

	public ValueProvider getInner() {
		return inner;
	}
}
