/*
 * Result fixed to failure; it prints with the "ERROR: " prefix unless a subclass overrides
 * toString.
 */
package CVS.marketmaking.schedule;

public class FailureResult extends ActionResult {
	public FailureResult(String message) {
		super(false, message);
	}
}
