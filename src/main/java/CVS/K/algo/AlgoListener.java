package CVS.K.algo;

/**Interface for the listeners for block updates in the algo block register. 
 */
public interface AlgoListener {

	
	/**A parameter or input of a block changed its value.
	 * @param paramName the name of the parameter
	 * @param inputId the id of the input
	 * @param newValue the new value
	 * @param oldValue the old value
	 */
	void onParameterChanged(String paramName, String inputId, ExecutionState newValue, ExecutionState oldValue);
	
	/**A block was updated.
	 * @param linkId the id of the updated block
	 */
	void onBlockUpdated(String linkId);
	
	/**A registered link changed its state.
	 * @param id the link id
	 * @param newState the new state
	 * @param oldState the old state
	 */
	void onLinkChanged(String id, LifecycleState newState, LifecycleState oldState);
	
	/**A block was removed from the register.
	 * @param linkId the id of the removed block
	 */
	void onBlockRemoved(String linkId);
}
