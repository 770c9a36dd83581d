package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.ErisGuiContract;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Mapping from ERIS contracts to their {@link QuoteTagHandler},
 * plus a contract list.
 * <p>
 * Used both as the long-lived quote store of {@link ErisQuotesApi} and as the
 * result map returned by {@link ErisQuotesApi#registerContracts} and
 * {@link ErisQuotesApi#snapshotContracts}.
 * 
 */
public class ContractQuoteMap extends LifecycleObject {

	/** Quotes keyed by contract. */
	private Hashtable quotesByContract;

	/** Contract list for iteration. */
	private ContractList2 contractList;

	/**
	 * Default constructor.
	 */
	ContractQuoteMap() {
		contractList = new ContractList2(this);
		quotesByContract = new Hashtable();
	}

	/**
	 * Preferred constructor with capacity hint.
	 * 
	 * @param initialCapacity the expected number of entries
	 */
	ContractQuoteMap(int initialCapacity) {
		contractList = new ContractList2(this, initialCapacity);
		quotesByContract = new Hashtable(initialCapacity);
	}

	/**
	 * Releases all quotes and the contract list.
	 */
	@Override
	protected void release() {
		if (isReleased2())
			return;

		// Handlers are only dropped from the table; release() is not called on them here.
		quotesByContract.clear();
		contractList.release();

		super.release();
	}

	/**
	 * Returns the contract list.
	 *
	 * @return the contract list
	 */
	public ContractList2 getContractList() {
		return contractList;
	}

	/**
	 * Returns an iterator over all quotes in the map.
	 *
	 * @return iterator over quote tag handlers
	 */
	Iterator quoteIterator() {
		// Hashtable's values iterator is fail-fast. Changing the map while iterating throws
		// ConcurrentModificationException.
		return quotesByContract.values().iterator();
	}

	/**
	 * Associates a contract with its quote tag handler.
	 *
	 * @param contract the ERIS contract
	 * @param quote    the corresponding quote tag handler
	 */
	void putQuote(ErisGuiContract contract, QuoteTagHandler quote) {
		// A null contract or quote is ignored, so neither the table nor the list ever receives a
		// null entry.
		if (contract == null || quote == null)
			return;
		quotesByContract.put(contract, quote);
		contractList.addContract(contract);
	}

	/**
	 * Retrieves the quote tag handler for a contract.
	 *
	 * @param contract the ERIS contract
	 * @return the quote tag handler, or {@code null} if not found
	 */
	public QuoteTagHandler getQuote(ErisGuiContract contract) {
		return (QuoteTagHandler) quotesByContract.get(contract);
	}

	/**
	 * Removes a contract and its quote tag handler from the map.
	 *
	 * @param contract the ERIS contract
	 * @return the removed quote tag handler, or {@code null} if not found
	 */
	QuoteTagHandler removeQuote(ErisGuiContract contract) {
		// The list and the table are both updated, so that getContractList() and getQuote() stay
		// in step.
		contractList.removeContract(contract);
		return (QuoteTagHandler) quotesByContract.remove(contract);
	}

	/**
	 * Clears all quotes and contracts from the map.
	 */
	void clearAll() {
		// The table and the list are cleared together, and both stay usable afterwards, unlike
		// with release().
		quotesByContract.clear();
		contractList.clearContracts();
	}
}
