/*
 * Outcome codes a slice computation reports: either success, or which check or step failed.
 */
package CVS.contingency;

//---------------------------------------------------
// Class : ExpiringContract
//---------------------------------------------------

public enum ExpiringContract {
	SUCCESS, FAILURE_INVALID_PERIOD, FAILURE_NO_CONTRACT, FAILURE_NO_CHARTS, FAILURE_EXCEPTION
}
