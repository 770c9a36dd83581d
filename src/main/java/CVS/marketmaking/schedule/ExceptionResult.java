/*
 * Failure result whose message is "exception: " followed by the throwable's message.
 */
package CVS.marketmaking.schedule;

public class ExceptionResult extends FailureResult {
	private Throwable cause;

	public ExceptionResult(Throwable cause) {
		super("exception: " + cause.getMessage());
		this.cause = cause;
	}
}
