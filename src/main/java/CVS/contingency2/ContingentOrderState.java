/*
 * Names the states a contingent order can be in, from IDLE through EXECUTING to EXECUTED, FAILED
 * or CANCELED.
 */
package CVS.contingency2;

public enum ContingentOrderState {
	
	IDLE,	
	SCHEDULED,	
	REVIEWING,
	EXECUTING,
	EXECUTED,
	FAILED,
	CANCELED;
}
