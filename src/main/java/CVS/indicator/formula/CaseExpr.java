/*
 * Evaluates ordered condition/result pairs and returns the result of the first condition above
 * zero, or NaN when none matches.
 */
package CVS.indicator.formula;

import CVS.chart.ValueProvider;

class CaseExpr implements ValueProvider {
	private ValueProvider[] conditions;
	private ValueProvider[] results;

	public CaseExpr(int nCases) {
		conditions = new ValueProvider[nCases];
		results = new ValueProvider[nCases];
		// Each slot starts as a ZERO condition with a NaN result, so an unfilled case never
		// matches and valueOf never meets a null.
		for (int i = 0; i < nCases; i++) {
			addCase(i, Constant.ZERO, Constant.NAN);
		}
	}

	public void addCase(int i, ValueProvider p, ValueProvider q) {
		// Out-of-range indices and null arguments are ignored silently, leaving that slot's
		// default pair.
		if (i < 0 || i >= conditions.length) {
			return;
		}
		if (p == null || q == null) {
			return;
		}
		conditions[i] = p;
		results[i] = q;
	}

	public double valueOf(Object context) {
		for (int i = 0; i < conditions.length; i++) {
			// Evaluate condition I first
			double c = conditions[i].valueOf(context);
			// Only strictly positive values count as true; zero, negatives and NaN fall through to
			// the next case.
			if (c > 0) {
				return results[i].valueOf(context);
			}
		}
		return Double.NaN;
	}

	public ValueProvider[] getConditions() {
		return conditions;
	}

	public ValueProvider[] getResults() {
		return results;
	}
}
