/*
 * Read-only indexed access to a list of managed orders.
 */
package CVS.q.c.r.b.cache;

public interface OrderView {
	
	public int size();
	
	public ManagedOrder get(int index);
	
}
