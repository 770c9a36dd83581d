/*
 * Returns Math.sqrt of the inner result; negative inputs and NaN give NaN.
 */
package CVS.indicator.formula;

import CVS.chart.ValueProvider;

class SqrtExpr implements ValueProvider {
	private ValueProvider inner;

	public SqrtExpr(ValueProvider inner) {
		this.inner = inner;
	}

	public double valueOf(Object context) {
		return Math.sqrt(inner.valueOf(context));
	}
	public ValueProvider getInner() {
		return inner;
	}
}
