/*
 * Holds the outcome of a scheduled action: a success flag, a message, and the time in milliseconds
 * when the result was created.
 */
package CVS.marketmaking.schedule;

public class ActionResult {
	private boolean success;

	private long timestamp;

	private String message;

	public ActionResult(boolean success, String message) {
		this.success = success;
		this.message = message;
		this.timestamp = System.currentTimeMillis();
	}

	public boolean getSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		// Prefixes the message by outcome, so a success with message "x" prints as "DONE: x" and a
		// failure prints as "ERROR: x".
		if (success) {
			return "DONE: " + message;
		} else {
			return "ERROR: " + message;
		}
	}
}
