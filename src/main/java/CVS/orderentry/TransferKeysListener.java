package CVS.orderentry;

import CVS.ComponentsV2.ItemEventListener;

import java.util.Objects;
import java.util.Vector;

/**
 * Keeps the account key maps of the transfer list in step with its two item lists: whenever items
 * are added, removed, cleared or reset, both maps are built again from the lists.
 */
class TransferKeysListener implements ItemEventListener {

	final AccountTransferList list;

	TransferKeysListener(AccountTransferList list) {
		this.list = Objects.requireNonNull(list);
	}

	/**
	 * Builds both maps again from the available and the selected items.
	 */
	final void sync() {
		fill(list.availableKeys, list.getAvailableItems());
		fill(list.selectedKeys, list.getDisplayedItems());
	}

	private static void fill(java.util.LinkedHashMap keys, Vector items) {
		keys.clear();
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			Account account = (Account) items.elementAt(i);
			if (account != null) {
				keys.put(account.getAccountInfo(), account);
			}
		}
	}

	@Override
	public void onAdded(Object ob) {
		sync();
	}

	@Override
	public void onRemoved(Object ob) {
		sync();
	}

	@Override
	public void onClear() {
		sync();
	}

	@Override
	public void onReset() {
		sync();
	}

	@Override
	public void onSelected(Object ob) {
	}

	@Override
	public void onDeselected(Object ob) {
	}

	@Override
	public void onUpdated(Object ob) {
	}

	@Override
	public void onMoved(Object ob) {
	}

	@Override
	public void onEnabled(Object ob) {
	}

	@Override
	public void onDisabled(Object ob) {
	}
}
