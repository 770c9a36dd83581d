/*
 * Four priority levels, ordered from NONE up to HIGH.
 */
package CVS.orders.table.actions;

public enum Priority {
	NONE,
	LOW,
	MEDIUM,
	HIGH
}
