/*
 * Phase tags given to each Operation, from INIT through PRICES_UPDATED.
 */
package CVS.marketmaker.orders;

enum TaskPhase {
	INIT, PAUSE, RESUME, RELEASE, ACCOUNT_UNAVAILABLE, ORDER_UPDATED, PRICES_UPDATED;
}
