package CVS.algo;

import CVS.LifecycleObject;

import java.util.Hashtable;
import java.util.Iterator;

import qst.trading.bridge.ITradingAlgo;
import qst.trading.bridge.ITradingId;

/**
 * Groups running algos by name. It owns the identifier registry and releases it together with the
 * groups.
 */
class AlgoRegistry 
	extends LifecycleObject {
	/* Group of algo running from the same algo */
	private Hashtable algoGroups = new Hashtable(); // <String name, AlgoGroup group>
	
	/* Issue unique identifiers */ 
	private IdentifierRegistry idRegistry = new IdentifierRegistry();
	
	
public AlgoRegistry() {
}

/* Close the object.
*/
@Override
public synchronized void release() {
	if (isReleased2()) return;

	/* Cleanup data.
	*/
	idRegistry.release();

	/* Release groups.
	*/
	Iterator	iter = algoGroups.values().iterator();
	while (iter.hasNext()) {
		AlgoGroup	group = (AlgoGroup)iter.next();
		group.release();
	}
	algoGroups.clear();

	/* Parent call.
	*/
	super.release();
}

/* Issue a unique identifier. All instances launched from the same algo will 
 * get an unique index. When the algo is launched again in the current day the
 * index is incremented. 
 * When a next day algo is issued a reset is made to 0.
 */
public synchronized ITradingId issueId(String algoName) {
	// A null name returns null before any identifier is issued or saved.
	if (algoName == null) 
		return null;
		
	// TAG - include the current day
	return idRegistry.issueId(algoName);
}

/* Notify about an algo about to start. 
 */
public synchronized void register(ITradingId id, ITradingAlgo algo) {
	if (algo == null) return;
	
	// A non-null algo needs a non-null id, because its name selects the group. The group is
	// created on its first registration.
	String name = id.name();
	AlgoGroup group = (AlgoGroup)algoGroups.get(name);
	if (group == null) {
		group = new AlgoGroup(this, name);
		algoGroups.put(name, group);
	}
	
	group.register(id, algo);
}

/* Notify about the stop of an algo. 
 */
public synchronized void unregister(ITradingId id, ITradingAlgo algo) {
	if (algo == null) return;

	String name = id.name();
	AlgoGroup group = (AlgoGroup)algoGroups.get(name);
	// Unknown names are ignored. Empty groups stay in the map until release.
	if (group == null)
		return;

	group.unregister(id, algo);
}
} /* AlgoRegistry */
