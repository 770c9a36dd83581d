package CVS.indicator.formula;

import CVS.whatif.plotter.ValueFunction;

public class DelegateExpr implements ValueFunction {
	private ValueFunction target = Constant.NAN;

	public DelegateExpr() {
	}

	/**
	 * Copies another delegate's current target instead of wrapping it; later changes to that
	 * delegate are not followed.
	 */
	public void setTarget(ValueFunction target) {
		if (target instanceof DelegateExpr) {
			this.target = ((DelegateExpr) target).target;
		} else {
			this.target = target;
		}
	}

	public double evaluate(Object context) {
		return target.evaluate(context);
	}

}
