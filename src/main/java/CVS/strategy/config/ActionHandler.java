package CVS.strategy.config;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Selections in the window's combos: the strategy type combo (blank identifier) loads that type's
 * parameters, the "based on" combos refresh the prices.
 */
class ActionHandler implements ValueListener {
	final StrategyConfigWindow owner;
	ActionHandler(StrategyConfigWindow owner) {
		this.owner = Objects.requireNonNull(owner);
	}
	public void putObject(String name, Object value) {
		if (name == null || name.isEmpty()) {
			if (value != null) {
				owner.updateFromTypeSelection(value);
			}
		} else {
			owner.updatePriceFields(name);
		}
	}
	public void putString(String name, String value) {
		// Typed text is taken when a selection is made.
	}
	public void putBoolean(String name, boolean value) {
		// Popup visibility needs no action.
	}
}
