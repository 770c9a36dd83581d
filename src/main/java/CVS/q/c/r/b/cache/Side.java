/*
 * Buy or sell side of an order.
 */
package CVS.q.c.r.b.cache;

public enum Side {
	BUY, SELL
}
