/*
 * Owns the list of ManagedOrder objects that a trading session tracks, exposed read-only through
 * OrderView.
 */
package CVS.q.c.r.b.cache;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

class WorkingOrderList extends LifecycleObject implements OrderView {
	private ObjectList orders;
	
	public WorkingOrderList() {
		orders = new ObjectList();
	}
	
	@Override
	public void release() {
		if (isReleased2()) return;
		
		orders.release();
		
		super.release();
	}
	
	/* Internal Interface */
	
	void add(ManagedOrder order) {
		orders.add(order);
	}
	
	/**
	 * Overwrites the original's slot when it is found, so the order keeps its position; if the
	 * original is not in the list, the replacement is appended instead.
	 */
	void replace(ManagedOrder original, ManagedOrder replacement) {
		int x = orders.indexOf(original);
		
		if (x < 0) {
			orders.add(replacement);
		} else {
			orders.set(replacement, x);
		}
	}
	
	void remove(ManagedOrder order) {
		orders.removeIdentity(order);
	}
	
	void clear() {
		orders.clear();
	}
	
	/* OrderView Interface */
	
	public ManagedOrder get(int index) {
		return (ManagedOrder)orders.get(index);
	}
	
	public int size() {
		return orders.size();
	}
	
}
