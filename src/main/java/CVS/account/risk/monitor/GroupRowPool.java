package CVS.account.risk.monitor;

import CVS.LifecycleObject;
import CVS.collections.Queue2;

/**
 * This object allows the user to create and reuse a pool of
 * <code>GroupRow</code> objects.
 *
 */
class GroupRowPool extends LifecycleObject {
	
	/** The pool of group row objects */
	private Queue2 pool;
	
	public GroupRowPool() {
		pool = new Queue2(2);
	}
	
	/**
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	public void release() {
		if (isReleased2()) return;
		
		synchronized (pool) {
			// Every pooled row is released before the queue is destroyed.
			for (Object o : pool) {
				GroupRow row = (GroupRow)o;
				row.release();
			}
			pool.destroy();
		}
		
		super.release();
	}
	
	/**
	 * Get an instance of <code>GroupRow</code> object.
	 * @return the instance of the <code>GroupRow</code> object
	 */
	public GroupRow obtain() {
		GroupRow row = (GroupRow)pool.pop();
		// An empty pool yields a row with a null group and no children. Reused rows come back in
		// the state they were recycled in, because obtain does not clear them.
		if (row == null) row = new GroupRow(null);
		return row;
	}
	
	/**
	 * Put back the specified group row into the available pool
	 * @param gr the group row to make available
	 */
	public void recycle(GroupRow gr) {
		pool.push(gr);
	}
}
