package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.StockInstrument;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Objects;

/**
 * The strike lists of the equity quote provider, one copy per stock contract.
 */
class SnapshotCache extends LifecycleObject {
	private final EqtQuoteProvider owner;
	private final Hashtable snapshots = new Hashtable();

	SnapshotCache(EqtQuoteProvider owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	/**
	 * The cached list of the contract, or null when none is cached.
	 */
	synchronized ObjectListView getSnapshot(StockInstrument contract) {
		ObjectList list = (ObjectList) snapshots.get(contract);
		return list == null ? null : list.getView();
	}

	/**
	 * Keeps a copy of the entries, so the caller may release its own list afterwards.
	 */
	synchronized void putSnapshot(StockInstrument contract, ObjectListView entries) {
		ObjectList copy = new ObjectList(entries.size());
		copy.addAll(entries);
		ObjectList old = (ObjectList) snapshots.put(contract, copy);
		if (old != null) {
			old.release();
		}
	}

	synchronized void clearAll() {
		for (Iterator i = snapshots.values().iterator(); i.hasNext(); ) {
			((ObjectList) i.next()).release();
		}
		snapshots.clear();
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		clearAll();
		super.release();
	}
}
