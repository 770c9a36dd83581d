/*
 * Item listener that rebuilds the dialog's account chooser whenever items are added or removed, or
 * the list is cleared or reset. Updates, selection changes, enabling, disabling and moves are
 * ignored. The dialog is given at construction and must be non-null.
 */
package CVS.orderentry;

import CVS.ComponentsV2.ItemEventListener;

import java.util.Objects;

class RefreshListener implements ItemEventListener {

	final AccountGroupDialog combo;

	RefreshListener(AccountGroupDialog combo) {
		super();
		
		Objects.requireNonNull(combo);
		this.combo = combo;
	}

	@Override
	public void onAdded(Object changedItem) {
		// The changed item itself is not used; the whole chooser is refreshed.
		combo.refreshChooser();
	}

	@Override
	public void onRemoved(Object changedItem) {
		combo.refreshChooser();
	}

	@Override
	public void onUpdated(Object changedItem) {
	}

	@Override
	public void onSelected(Object changedItem) {
	}

	@Override
	public void onDeselected(Object changedItem) {
	}

	@Override
	public void onClear() {
		combo.refreshChooser();
	}

	@Override
	public void onReset() {
		combo.refreshChooser();
	}

	@Override
	public void onEnabled(Object item) {
	}

	@Override
	public void onDisabled(Object item) {
	}

	@Override
	public void onMoved(Object item) {
	}
}
