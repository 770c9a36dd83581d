/*
 * Owns a list of OrderView2 entries exposed read-only through PositionView. Only code in this
 * package can add or clear entries, and release frees the list.
 */
package CVS.q.c.r.b.cache;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

class PositionList extends LifecycleObject implements PositionView {
	private ObjectList positions; // List<OrderView2>
	
	public PositionList() {
		positions = new ObjectList();
	}
	
	@Override
	public void release() {
		if (isReleased2()) return;
		
		positions.release();
		
		super.release();
	}
	
	/* Internal Interface */
	
	void add(OrderView2 position) {
		positions.add(position);
	}
	
	void clear() {
		positions.clear();
	}
	
	/* PositionView Interface */
	
	public OrderView2 get(int index) {
		return (OrderView2)positions.get(index);
	}
	
	public int size() {
		return positions.size();
	}
	
}
