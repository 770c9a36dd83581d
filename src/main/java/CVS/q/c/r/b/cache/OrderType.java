/*
 * Order kinds that ManagedOrder maps broker order types onto.
 */
package CVS.q.c.r.b.cache;

public enum OrderType {
	MARKET, LIMIT, STOP
}
