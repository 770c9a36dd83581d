package CVS.indicator.formula;

import CVS.whatif.plotter.ValueFunction;

class CaseExpr implements ValueFunction {
	private ValueFunction[] conditions;
	private ValueFunction[] results;

	/**
	 * Each slot starts as condition 0 with result NaN, so unfilled cases never match and no slot
	 * is null.
	 */
	public CaseExpr(int nCases) {
		conditions = new ValueFunction[nCases];
		results = new ValueFunction[nCases];
		for (int i = 0; i < nCases; i++) {
			addCase(i, Constant.ZERO, Constant.NAN);
		}
	}

	/**
	 * Out-of-range indexes and null arguments are ignored, leaving the current case in place.
	 */
	public void addCase(int i, ValueFunction p, ValueFunction q) {
		if (i < 0 || i >= conditions.length) {
			return;
		}
		if (p == null || q == null) {
			return;
		}
		conditions[i] = p;
		results[i] = q;
	}

	/**
	 * The first case whose condition is above zero wins; NaN if none does.
	 */
	public double evaluate(Object context) {
		for (int i = 0; i < conditions.length; i++) {
			// Evaluate condition I first
			double c = conditions[i].evaluate(context);
			if (c > 0) {
				return results[i].evaluate(context);
			}
		}
		return Double.NaN;
	}

	public ValueFunction[] getConditions() {
		return conditions;
	}

	public ValueFunction[] getResults() {
		return results;
	}
}
