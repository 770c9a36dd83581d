package CVS.algo;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import qst.trading.bridge.ITradingAlgo;
import qst.trading.bridge.ITradingId;

/**
 * Algos and their ids for one name, kept in two parallel lists. The creator and the name are not
 * stored.
 */
class AlgoGroup 
	extends LifecycleObject {
	/* Ordered list of algos with the same name */
	private ObjectList algos = new ObjectList(1); // ITradingAlgo object
	
	/* Ordered list of ids for the same algo. */
	private ObjectList ids = new ObjectList(1); // ITradingId

/* Create the object instance.
*/
public AlgoGroup(AlgoRegistry creator, String name) {
	super();
}

/* Close the object.
*/
@Override
public synchronized void release() {
	if (isReleased2()) return;

	/* Delete entries.
	*/
	algos.clear();
	ids.clear();

	/* Parent call.
	*/
	super.release();
}

/* Notify about an algo about to start. */
public synchronized void register(ITradingId id, ITradingAlgo algo) {
	if (algo == null) return;

	algos.add(algo);
	ids.add(id);
}

/* Notify about the stop of an algo. */
public synchronized void unregister(ITradingId id, ITradingAlgo algo) {
	if (algo == null) return;

	// Each list removes by identity on its own, so the lists stay aligned only if the same pair
	// that was registered is unregistered.
	algos.removeIdentity(algo);
	ids.removeIdentity(id);
}
} /* AlgoGroup */
