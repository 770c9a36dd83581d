/*
 * Phases of a cross, from placing the first order to its final outcome.
 */
package CVS.q.u.crossorder;

public enum CrossState
{
	PLACING_ORDER_1,
	WAITING,
	PLACING_ORDER_2,
	COMPLETED,
	CANCELLED;
}
