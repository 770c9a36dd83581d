/*
 * Turns value changes from the spread combo into fireSpreadChanged calls on its
 * SpreadSelectorPanel.
 */
package CVS.contractview;

import CVS.contract.Contract;
import CVS.contract.OptionRoot;

import java.util.Objects;

class SelectorItemAdapter implements CVS.ComponentsV2.listener.ValueListener {

	final SpreadSelectorPanel owner;

	SelectorItemAdapter(SpreadSelectorPanel panel) {
		this.owner = Objects.requireNonNull(panel);
	}

	@Override
	public void putString(String key, String value) {
	}

	@Override
	public void putBoolean(String key, boolean value) {
	}

	@Override
	public void putObject(String key, Object value) {
		// The value must be a ComboEntry or null, or the cast fails; string and boolean values are
		// ignored.
		onItemChanged(key, (ComboEntry) value);
	}

	public void onItemChanged(String key, ComboEntry entry) {
		// A null entry reaches the listeners as three nulls.
		Contract near = (entry == null ? null : entry.getFrom());
		Contract far = (entry == null ? null : entry.getTo());
		OptionRoot type = (entry == null ? null : entry.getType());
		// update panel and listeners
		this.owner.fireSpreadChanged(near, far, type);
	}

}
