/*
 * Immutable report from an action: status code, progress fraction and a value.
 */
package CVS.action;

public class ActionResult {

	private Action2 action;

	private int status;

	private float percentage;

	private Object value;

	public ActionResult(Action2 action, int status,
			float percentage, Object value) {

		super();

		// Progress must lie in 0 to 1 inclusive; 1.5 or -0.1 throws, while 0 and 1 pass.
		if ((percentage < 0.0F) || (percentage > 1.0F)) {

			throw new IllegalArgumentException("percentage value out of range");
		}

		this.action = action;
		this.status = status;
		this.percentage = percentage;
		this.value = value;
	}

	public int getStatus() {
		return status;
	}

	public Object getValue() {
		return value;
	}

}
