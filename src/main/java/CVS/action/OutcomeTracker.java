/*
 * Forwards each result to an optional delegate and remembers failure: once any result has status
 * 2, isOk stays false.
 */
package CVS.action;

class OutcomeTracker implements ResultListener {

	private boolean ok = true;

	private ResultListener delegate;

	public OutcomeTracker(ResultListener delegate) {
		super();

		this.delegate = delegate;
	}

	@Override
	public void onResult(ActionResult result) {

		if (delegate != null) {

			delegate.onResult(result);
		}

		if (result.getStatus() == 2) {

			ok = false;
		}
	}

	public boolean isOk() {

		return ok;
	}

}
