/*
 * Tells whether an order request came from a user or an algorithm.
 */
package CVS.q.c.r.b.cache;

public enum OrderSource {
	ALGO, USER
}
