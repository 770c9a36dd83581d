package CVS.K.algo;

import CVS.collections.ObjectListView;

/**Interface giving access to a list of block ports.
 */
public interface BlockOutputs {
	
	/**Return the number of ports.
	 * @return the number of ports
	 */
	int size();
	
	/**Return the start values cursor.
	 * @return the start values cursor
	 */
	ObjectListView getStart();

	/**Return the end values cursor.
	 * @return the end values cursor
	 */	
	ObjectListView getEnd();

	/**Return the port for given outputName.
	 * @param outputName the name of the port to be returned
	 * @return the port with given name
	 */
	Port getOutput(String outputName);
}
