/*
 * Evaluates the inner provider on another context, which the lookup derives from the incoming data
 * and the period key.
 */
package CVS.indicator.formula;

import CVS.chart.ValueProvider;

public class LookupExpr implements ValueProvider {
	private ValueProvider inner;
	private PeriodKey key;
	private FunctionContext lookup;

	public LookupExpr(ValueProvider inner, PeriodKey key, FunctionContext lookup) {
		this.inner = inner;
		this.key = key;
		this.lookup = lookup;
	}

	public double valueOf(Object data) {
		// A null key or a null transform result gives NaN, and the inner provider is then never
		// evaluated.
		if (key == null) {
			return Double.NaN;
		}
		Object o = lookup.transform(data, key);
		if (o == null) {
			return Double.NaN;
		} else {
			return inner.valueOf(o);
		}
	}

	public PeriodKey getKey() {
		return key;
	}
}
