package CVS.K.algo;

/**Interface for the listeners for parameter value changes. 
 */
public interface ParameterChangeListener {

	
	/**A parameter or input of a block changed its value.
	 * @param paramName the name of the parameter
	 * @param inputId the id of the input
	 * @param newValue the new value
	 * @param oldValue the old value
	 */
	void onValueChanged(String paramName, String inputId, ExecutionState newValue, ExecutionState oldValue);

}
