package CVS.K.algo;

import CVS.collections.ObjectListView;

/**
 * AlgoBlock.getParameters returns its ParamList through this interface.
 */
public interface BlockInputs {

	int size();
	
	ObjectListView getPeriod();

	/**Return the parameter for given paramName.
	 * @param paramName the name of the parameter to be returned
	 * @return the parameter with given name (or null)
	 */
	Param2 getParameter(String paramName);
}
