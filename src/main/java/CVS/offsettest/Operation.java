package CVS.offsettest;

import CVS.LifecycleObject;

/**
 * The Class Operation.
 */
abstract class Operation extends LifecycleObject {

	/**
	 * Instantiates a new operation.
	 */
	public Operation() {
		super();
	}
	
	/**
	 * Release.
	 */
	@Override
	public void release() {

		// A repeated release returns without calling the superclass again.
		if (isReleased2()) {
			return;
		}
		super.release();
	}
	
	/**
	 * Execute.
	 *
	 * @param session the session
	 */
	public abstract void execute(TestSession session);
}
