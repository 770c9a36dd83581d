/*
 * Computes a volatility by running the direct estimator over a per-call point source whose values
 * come from the cached series at the same sample point.
 */
package CVS.volatility;

import CVS.LifecycleObject;
import CVS.quotes.QuoteSession;
import CVS.contract.ContractDetails;

class DerivedVolSeries extends LifecycleObject implements PriceFunction {

	private OpcEstimator directSeries;
	private CachedVolSeries cachedSeries;

	public DerivedVolSeries(QuoteSession context, OptionsMonitor estimators, PriceFormula formula) {
		super();
		directSeries = new OpcEstimator(context, estimators);
		cachedSeries = new CachedVolSeries(context, estimators, formula);
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		cachedSeries.release();
		directSeries.release();
		super.release();
	}

	@Override
	public double calculate(ContractDetails contract, VolSamplePoint point, EstimationState context, DebugContext volDebug) {
		// The source gets a null EstimationState, so the cached series sees null for each point it
		// prices, and the source is released as soon as the estimate returns.
		VolEvaluationContext vec = new VolEvaluationContext(this, cachedSeries, point, null, volDebug);
		double result = directSeries.estimateFromPoints(contract, vec, context, volDebug);
		vec.release();
		return result;
	}

}
