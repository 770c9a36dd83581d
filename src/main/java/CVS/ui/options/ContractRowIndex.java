package CVS.ui.options;

import CVS.LifecycleObject;
import CVS.cache.ContractCode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.OptionType;

import java.util.HashMap;
import java.util.HashSet;

/**
 * A read-only index of put and call contract details, keyed by contract code.
 * 
 * On creation, this collection copies the set of contract details into individual call and put maps, and keeps the
 * set of distinct contract codes as its keys.
 * 
 *
 */
class ContractRowIndex extends LifecycleObject {
	private ObjectList keyIndex;
	private HashMap callEntries;
	private HashMap putEntries;
	
	/**
	 * Constructs a row index from a set of contract details
	 * @param contracts The contract set to index.
	 */
	public ContractRowIndex(ObjectListView contracts) {
		// A null set yields an empty index rather than an exception.
		if (contracts == null) {
			putEntries = new HashMap(0);
			callEntries = new HashMap(0);
			keyIndex = new ObjectList(0);
		} else {
			// Each map starts at half the input size plus five, so 100 details give 55. Puts and
			// calls are split between the two maps.
			int initialSize = contracts.size() / 2 + 5;
			putEntries = new HashMap(initialSize);
			callEntries = new HashMap(initialSize);
			HashSet set = new HashSet(initialSize);
			for (Contract element : (Iterable<Contract>) contracts) {
				ContractDetails entry = (ContractDetails)element;
				// The key combines code and timestamp. A later detail with the same key and side
				// replaces the earlier one in its map.
				ContractCode key = new ContractCode(entry.getCode(), entry.getTimestamp());
				if (entry.getOptionType() == OptionType.P)
					putEntries.put(key, entry);
				else
					callEntries.put(key, entry);
				// The set stores a key once even when a put and a call share it, so getKeys lists
				// each contract code a single time.
				set.add(key);
			}
			keyIndex = new ObjectList(set.size());
			keyIndex.addAll(set.iterator());
			set.clear();
		}
	}
	@Override
	public void release() {
		if (isReleased2()) return;
		keyIndex.release();
		putEntries.clear();
		callEntries.clear();
		super.release();
	}
	
	public ObjectListView getKeys() {
		return keyIndex.getView();
	}
	/**
	 * Retrieves an entry from the index
	 * @param contract The contract code of the entry to retrieve
	 * @param side The side of the option chain (Put/Call)
	 * @return The corresponding entry if one could be found, null otherwise
	 */
	public ContractDetails getEntry(ContractCode contract, OptionType side) {
		// Any side other than P reads the call map.
		if (side == OptionType.P) {
			return (ContractDetails) putEntries.get(contract);
		} else {
			return (ContractDetails) callEntries.get(contract);
		}
	}
}
