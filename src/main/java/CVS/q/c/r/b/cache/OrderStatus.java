/*
 * Local order states that ManagedOrder maps broker statuses onto.
 */
package CVS.q.c.r.b.cache;

public enum OrderStatus {
	PENDING_NEW,
	NEW_ORDER,
	PARTIALLY_FILLED,
	FILLED,
	PENDING_REPLACE,
	REPLACING,
	PENDING_CANCEL,
	CANCELED,
	EXPIRED
}
