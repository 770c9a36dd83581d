/*
 * Forwards evaluation to a target that can be set after construction, so a node can join a tree
 * before its target exists; until then it yields NaN.
 */
package CVS.indicator.formula;

import CVS.chart.ValueProvider;

public class DelegateExpr implements ValueProvider {
	private ValueProvider target = Constant.NAN;

	public DelegateExpr() {
	}

	public void setTarget(ValueProvider target) {
		// Given another delegate, it copies that delegate's current target instead of chaining, so
		// later changes to that delegate are not seen here.
		if (target instanceof DelegateExpr) {
			this.target = ((DelegateExpr) target).target;
		} else {
			this.target = target;
		}
	}

	public double valueOf(Object context) {
		return target.valueOf(context);
	}

}
