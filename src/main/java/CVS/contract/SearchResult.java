package CVS.contract;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

/**
 * Encapsulate search results for replies ...
 */
class SearchResult
extends LifecycleObject {

	/**
	 * These lists will hold the result for primary and secondary queries.
	 */
	public ObjectList primary = new ObjectList(), secondary = new ObjectList();

	@Override
	public void release() {
		// Guards against double release, so both lists are released exactly once.
		if (isReleased2()) {
			return;
		}

		primary.release();
		secondary.release();

		super.release();
	}

}
// SearchResult
