/*
 * Two initiator values, ALGO and USER.
 */
package CVS.H.order.bridge;

public enum Initiator {
	ALGO, 
	USER
}
