/*
 * Forwards value changes from the month combo to its ContractComboPanel as a near contract, a far
 * contract and an option root.
 */
package CVS.contractview;

import CVS.contract.Contract;
import CVS.contract.OptionRoot;

import java.util.Objects;

class MonthSelectionAdapter implements CVS.ComponentsV2.listener.ValueListener {

	final ContractComboPanel owner;

	MonthSelectionAdapter(ContractComboPanel panel) {
		this.owner = Objects.requireNonNull(panel);
	}

	/**
	 * String and boolean values are ignored; only putObject carries a selection.
	 */
	@Override
	public void putString(String key, String value) {
	}

	@Override
	public void putBoolean(String key, boolean value) {
	}

	@Override
	public void putObject(String key, Object value) {
		// The value must be a ContractItem or null, or the cast fails.
		onItemChanged(key, (ContractItem) value);
	}

	public void onItemChanged(String key, ContractItem item) {
		// A null item passes three nulls on, so the listeners see that nothing is selected.
		Contract near = (item == null ? null : item.getContract());
		Contract far = (item == null ? null : item.getCounterpart());
		OptionRoot market = (item == null ? null : item.getMarket());
		// update panel and listeners
		this.owner.notifyListeners(near, far, market);
	}
}
