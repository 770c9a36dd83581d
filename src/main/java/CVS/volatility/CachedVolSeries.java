/*
 * Computes a volatility through the inherited settlement estimator, pricing via a reference
 * resolver built from the same formula instead of a plain caching pricer.
 */
package CVS.volatility;

import CVS.quotes.QuoteSession;
import CVS.contract.ContractDetails;

class CachedVolSeries extends SettlementVolatilityEstimator implements PriceFunction {

	private ClsReferenceResolver resolver;
	private PriceFormula formula;

	public CachedVolSeries(QuoteSession context, OptionsMonitor estimators, PriceFormula formula) {
		super(context, estimators);
		this.formula = formula;
		resolver = new ClsReferenceResolver(context, estimators, formula);
	}

	@Override
	public void release() {
		if (isReleased2())
			return;
		resolver.release();
		formula = null;
		super.release();
	}

	@Override
	public double calculate(ContractDetails contract, VolSamplePoint point, EstimationState context, DebugContext volDebug) {
		// The resolver keeps the last point, state and debug context it was given, so they must be
		// loaded before estimateVolatility prices through it.
		resolver.setEstimators(point, context, volDebug);
		return estimateVolatility(contract, point, resolver, formula, context, volDebug);
	}

}
