/*
 * Keeps StringSet instances for reuse. obtain hands out the most recently recycled set, or builds
 * a new one when the pool is empty, and recycle empties a set and stores it. All three methods
 * synchronize on the pool.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.util.Objects;

class ObjectPool extends LifecycleObject {
	private ObjectList pool = new ObjectList(1);
	final QuoteModel store;

	public ObjectPool(QuoteModel store) {
		Objects.requireNonNull(store);
		this.store = store;
	}

	@Override
	public synchronized void release() {
		pool.release();
	}

	public synchronized StringSet obtain() {
		StringSet result = (StringSet) pool.last();
		if (result != null) {
			pool.removeIdentity(result);
		} else {
			result = new StringSet(store);
		}
		return result;
	}

	public synchronized void recycle(StringSet set) {
		// A recycled set can be handed out again by a later obtain, so its caller must stop using
		// it here.
		pool.add(set);
		set.clear();
	}
}
