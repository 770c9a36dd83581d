package CVS.quotes.monitor;

import CVS.collections.IntList;
import CVS.collections.Queue2;

import java.util.Objects;

/**
 * The aim of this class is to reduce the creation and destruction of IntList objects.
 */
class MessagePool extends CVS.LifecycleObject {
	private Queue2 pool;
	
	public MessagePool(QuoteTableModel owner) {
		this.pool = new Queue2(3);
		Objects.requireNonNull(owner);
	}

	@Override
	public void release() {
		// A second release does nothing.
		if (isReleased2())
			return;
		synchronized (pool) {
			while (pool.size() > 0) {
				IntList l = (IntList) pool.pop();
				l.close();
			}
			this.pool.destroy();
		}
		super.release();
	}
	
	public IntList obtain() {
		// A null from pop means the pool is empty, so a new list with capacity 3 is made.
		IntList l = (IntList) pool.pop();
		if (l == null) {
			l = new IntList(3);
		}
		return l;
	}
	
	public void recycle(IntList l) {
		// The list is cleared before pooling, so obtain hands back an empty list.
		l.clear();
		this.pool.push(l);
	}
}
