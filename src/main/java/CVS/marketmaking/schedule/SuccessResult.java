/*
 * Result fixed to success, so it prints with the "DONE: " prefix.
 */
package CVS.marketmaking.schedule;

public class SuccessResult extends ActionResult {
	public SuccessResult(String message) {
		super(true, message);
	}
}
