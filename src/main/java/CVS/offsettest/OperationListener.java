package CVS.offsettest;

/**
 * Receives the operations triggered from an operation panel.
 */
public interface OperationListener {

	/**
	 * Perform.
	 *
	 * @param operation the operation
	 */
	public void perform(Operation operation);
}
