/*
 * Computes a volatility for one contract and sample point by passing a caching pricer and the
 * given price formula to the inherited settlement estimator.
 */
package CVS.volatility;

import CVS.quotes.QuoteSession;
import CVS.contract.ContractDetails;

class BasicVolSeries extends SettlementVolatilityEstimator implements PriceFunction {

	private CachingPricer pricer;

	private PriceFormula formula;

	public BasicVolSeries(QuoteSession context, OptionsMonitor estimators, PriceFormula formula) {
		super(context, estimators);
		this.formula = formula;
		pricer = new CachingPricer(context, estimators);
	}

	@Override
	public void release() {
		// A second release returns here rather than releasing the pricer again.
		if (isReleased2())
			return;
		pricer.release();
		formula = null;
		super.release();
	}

	@Override
	public double calculate(ContractDetails contract, VolSamplePoint point, EstimationState context, DebugContext volDebug) {
		return estimateVolatility(contract, point, pricer, formula, context, volDebug);
	}

}
