package CVS.K.algo;

import CVS.collections.ObjectListView;

/**Interface implemented by a register that maintains a list of algo blocks.
 */
public interface BlockRegistry {

	/**Returns the provider of the elements in this registry.
	 * @return the provider of elements
	 */
	ObjectListView getProvider();
	
	/**Return the algorithm that is associated with given id from this register.
	 * Return null if that algorithm does not exist in this register. 
	 * @param id the id of the algorithm to be searched
	 * @return the algo with given id in this algorithm register or null.
	 */
	AlgoBlock findBlock(String id);
}
