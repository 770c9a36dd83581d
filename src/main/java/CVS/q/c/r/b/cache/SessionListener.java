/*
 * Receives the current order or position view after either one changes.
 */
package CVS.q.c.r.b.cache;

public interface SessionListener {
	
	public void onOrdersChanged(OrderView orders);
	
	public void onPositionsChanged(PositionView positions);
	
}
