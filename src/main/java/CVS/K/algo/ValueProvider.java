package CVS.K.algo;

import CVS.collections.ObjectListView;

/**Interface for objects that can provide values.
 */
public interface ValueProvider {

	/**Return the value represented by the provider.
	 * @return the value provided
	 */
	ObjectListView getValue();
}
