package CVS.chainpanel.model;

/**
 * Listener for model changes.
 */
public interface ChangeListener2 {

	/**
	 * Handle a change of the model.
	 */
	public void onChange();
	
}
