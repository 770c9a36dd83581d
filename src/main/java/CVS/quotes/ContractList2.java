package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.SortedList;
import CVS.contract.ErisGuiContract;

/**
 * Collection of {@link ErisGuiContract} instances — lifecycle-safe wrapper
 * around a {@link SortedList}.
 *
 * <p>Used by {@link ContractQuoteMap}. Provides access to size, indexed
 * lookup, and cleanup on release.
 *
 */
public class ContractList2 extends LifecycleObject {

	/** Underlying contract list. */
	private SortedList contracts;

	/**
	 * Default constructor — uses default {@link SortedList} initial capacity.
	 * Prefer {@link #ContractList2(ContractQuoteMap, int)} when a capacity hint is known.
	 * 
	 * @param owner the map that owns this contract list
	 */
	ContractList2(ContractQuoteMap owner) {
		super();

		contracts = new SortedList();
	}
	
	/**
	 * Preferred constructor with capacity hint.
	 * 
	 * @param owner          the map that owns this contract list
	 * @param initialCapacity the expected number of contracts
	 */
	ContractList2(ContractQuoteMap owner, int initialCapacity) {
		super();

		contracts = new SortedList(initialCapacity);
	}

	/**
	 * Releases the underlying list.
	 */
	@Override
	protected void release() {
		// Repeated release calls do nothing.
		if (isReleased2())
			return;
		contracts.release();

		super.release();
	}

	/**
	 * Returns the number of contracts in the list.
	 * 
	 * @return the element count
	 */
	public int size() {
		return contracts.size();
	}

	/**
	 * Returns the contract at the specified index.
	 * 
	 * @param i the zero-based index
	 * @return the ERIS contract at that position
	 */
	public ErisGuiContract getContract(int i) {
		// The index follows the SortedList's own order. Callers walk 0 to size()-1, as dumpQuotes
		// does.
		return (ErisGuiContract) contracts.get(i);
	}

	/**
	 * Adds a contract to the list.
	 * 
	 * @param contract the contract to add
	 */
	void addContract(ErisGuiContract contract) {
		contracts.add(contract);
	}

	/**
	 * Removes a contract from the list.
	 * 
	 * @param contract the contract to remove
	 */
	void removeContract(ErisGuiContract contract) {
		contracts.remove(contract);
	}

	/**
	 * Removes all contracts from the list.
	 */
	void clearContracts() {
		// The list stays usable after clearing, unlike with release().
		contracts.clear();
	}
}
