/*
 * Five states: working, suspended, failed, completed and released.
 */
package CVS.marketmaker.orders;

enum OrderState {
	WORKING,
	SUSPENDED,
	FAILED,
	COMPLETED,
	RELEASED;
}
