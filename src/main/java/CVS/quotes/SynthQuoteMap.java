/*
 * Pairs a table from synthetic contract to spread quote with an indexable list of the same
 * contracts, and every package-level change updates both so lookups and walks agree. Releasing
 * clears the table and releases the list; the quotes themselves are not released here.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.SyntheticContract;

import java.util.Hashtable;

public class SynthQuoteMap extends LifecycleObject {
	
	private Hashtable quotesByContract;
	private SynthContractList contracts;

	SynthQuoteMap() {
		super();
		this.contracts = new SynthContractList(this);
		this.quotesByContract = new Hashtable();
	}

	SynthQuoteMap(int initialCapacity) {
		super();
		this.contracts = new SynthContractList(this, initialCapacity);
		this.quotesByContract = new Hashtable(initialCapacity);
	}

	@Override
	protected void release() {
		if (super.isReleased2())
			return;
		this.quotesByContract.clear();
		this.contracts.release();
		super.release();
	}
	
	public SynthContractList getContracts() {
		return this.contracts;
	}

	void putQuote(SyntheticContract contract, SynthSpreadQuote quote) {
		// A null contract or quote is dropped silently, so neither structure gains a null entry.
		if (contract == null || quote == null)
			return;
		this.quotesByContract.put(contract, quote);
		this.contracts.addContract(contract);
	}

	public SynthSpreadQuote getQuote(SyntheticContract contract) {
		return (SynthSpreadQuote) this.quotesByContract.get(contract);
	}

	SynthSpreadQuote removeQuote(SyntheticContract contract) {
		// Returns the removed quote, or null when the contract had none.
		this.contracts.removeContract(contract);
		return (SynthSpreadQuote) this.quotesByContract.remove(contract);
	}

	void clearQuotes() {
		this.quotesByContract.clear();
		this.contracts.clearContracts();		
	}
}
