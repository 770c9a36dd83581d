package CVS.volatility;

import CVS.contract.ContractFieldFilter;
import CVS.contract.ProductFilter;

import java.util.Objects;

/**
 * Contract picker filter: strategy patterns are accepted (isOpen) and options are accepted as
 * they are (isValid); futures, chain types and options match.
 */
class TestSettingsListener implements ContractFieldFilter {
	TestSettingsListener(PricingTesterDialog dialog) {
		Objects.requireNonNull(dialog);
	}

	@Override
	public boolean isOpen() {
		return true;
	}

	@Override
	public boolean isEditable() {
		return false;
	}

	@Override
	public boolean isReformatOnFocus() {
		return false;
	}

	@Override
	public boolean isDefault() {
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
	public boolean isValid() {
		return true;
	}
}
