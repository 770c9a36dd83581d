package CVS.modules.spreadmatrix.runtime.update;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

/**
 * Batches the contracts whose rows changed, and a full-refresh request, until the updater drains
 * them. Repeated updates of one contract collapse into one entry.
 */
public class UpdateQueue {

	/**
	 * Told when the queue goes from empty to holding work.
	 */
	public interface Listener {
		void onQueued(UpdateQueue queue);
	}

	private final Object lock = new Object();
	private Set pending = new LinkedHashSet();
	private boolean refreshAll;
	private final Vector listeners = new Vector();

	public void addListener(Listener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeListener(Listener l) {
		listeners.remove(l);
	}

	/**
	 * Queue one changed item (a contract); a null item is ignored.
	 */
	public void add(Object item) {
		if (item == null) {
			return;
		}
		boolean wasEmpty;
		synchronized (lock) {
			wasEmpty = isEmptyLocked();
			pending.add(item);
		}
		if (wasEmpty) {
			fireQueued();
		}
	}

	/**
	 * Queue a refresh of the whole grid; single items queued so far are covered by it.
	 */
	public void addRefreshAll() {
		boolean wasEmpty;
		synchronized (lock) {
			wasEmpty = isEmptyLocked();
			refreshAll = true;
			pending.clear();
		}
		if (wasEmpty) {
			fireQueued();
		}
	}

	public boolean isEmpty() {
		synchronized (lock) {
			return isEmptyLocked();
		}
	}

	/**
	 * Take the queued items, leaving the queue empty. Returns true through the flag array's first
	 * slot when a full refresh was requested.
	 */
	public Set drain(boolean[] refreshAllOut) {
		synchronized (lock) {
			Set items = pending;
			pending = new LinkedHashSet();
			if (refreshAllOut != null && refreshAllOut.length > 0) {
				refreshAllOut[0] = refreshAll;
			}
			refreshAll = false;
			return items;
		}
	}

	public void clear() {
		synchronized (lock) {
			pending.clear();
			refreshAll = false;
		}
	}

	private boolean isEmptyLocked() {
		return !refreshAll && pending.isEmpty();
	}

	private void fireQueued() {
		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			((Listener) ls[i]).onQueued(this);
		}
	}
}
