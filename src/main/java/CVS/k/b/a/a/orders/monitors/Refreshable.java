/*
 * Implemented by objects whose state RefreshScheduler rebuilds on demand.
 */
package CVS.k.b.a.a.orders.monitors;

public interface Refreshable
{
	void rebuild();
}
