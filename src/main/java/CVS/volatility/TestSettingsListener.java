package CVS.volatility;

import CVS.contract.ContractFieldFilter;
import CVS.contract.ProductFilter;

import java.util.Objects;

/**
 * Contract picker filter: strategies and options are allowed, while FX, stocks and equity
 * derivatives are refused.
 */
class TestSettingsListener implements ContractFieldFilter {
	TestSettingsListener(PricingTesterDialog dialog) {
		Objects.requireNonNull(dialog);
	}

	@Override
	public boolean allowsStrategies() {
		return true;
	}

	@Override
	public boolean allowsFx() {
		return false;
	}

	@Override
	public boolean allowsStocks() {
		return false;
	}

	@Override
	public boolean allowsEquityDerivatives() {
		return false;
	}

	/**
	 * Only futures, chain-type and option filters match; every other value, null included, gives
	 * false.
	 */
	@Override
	public boolean matches(ProductFilter filter) {
		return filter == ProductFilter.FUTURES || filter == ProductFilter.CHAINS_TYPE
				|| filter == ProductFilter.OPTIONS;
	}

	@Override
	public boolean allowsOptions() {
		return true;
	}
}
