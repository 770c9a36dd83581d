package CVS.indicator.formula;

import CVS.whatif.plotter.ValueFunction;

public class LookupExpr implements ValueFunction {
	private ValueFunction inner;
	private PeriodKey key;
	private FunctionContext lookup;

	public LookupExpr(ValueFunction inner, PeriodKey key, FunctionContext lookup) {
		this.inner = inner;
		this.key = key;
		this.lookup = lookup;
	}

	/**
	 * Evaluates inner against the context that lookup maps for key. A null key or null mapped
	 * context gives NaN.
	 */
	public double evaluate(Object data) {
		if (key == null) {
			return Double.NaN;
		}
		Object o = lookup.transform(data, key);
		if (o == null) {
			return Double.NaN;
		} else {
			return inner.evaluate(o);
		}
	}

	public PeriodKey getKey() {
		return key;
	}
}
