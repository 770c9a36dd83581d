/*
 * Read-only indexed access to a list of OrderView2 positions.
 */
package CVS.q.c.r.b.cache;

public interface PositionView {
	
	public int size();
	
	public OrderView2 get(int index);
	
}
