/*
 * Pairs each par-yield contract with its quote, keeping a Hashtable for lookup and a
 * ParYieldContractList for ordered iteration, and every mutator updates both. release and clear
 * only empty these containers and never release the quotes themselves, so a map handed out by
 * ParYieldService can be dropped without touching quotes the service still holds.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.y.yields.ParYield;

import java.util.Hashtable;

public class ParYieldQuoteMap extends LifecycleObject {
	private ParYieldContractList contracts;
	private Hashtable quotesByContract;

	ParYieldQuoteMap() {
		this.contracts = new ParYieldContractList(this);
		this.quotesByContract = new Hashtable<>();
	}

	ParYieldQuoteMap(int capacity) {
		this.contracts = new ParYieldContractList(this, capacity);
		this.quotesByContract = new Hashtable<>(capacity);
	}

	@Override
	protected void release() {
		if (!isReleased2()) {
			this.quotesByContract.clear();
			this.contracts.release();
			super.release();
		}
	}

	public ParYieldContractList getContracts() {
		return this.contracts;
	}

	void put(ParYield contract, ParYieldQuote quote) {
		// Null contracts or quotes are ignored, which also keeps Hashtable from throwing on a null
		// key or value.
		if (!(contract == null || quote == null)) {
			this.quotesByContract.put(contract, quote);
			this.contracts.add(contract);
		}
	}

	public ParYieldQuote get(ParYield contract) {
		return (ParYieldQuote) this.quotesByContract.get(contract);
	}

	ParYieldQuote remove(ParYield contract) {
		this.contracts.remove(contract);
		return (ParYieldQuote) this.quotesByContract.remove(contract);
	}

	void clear() {
		this.quotesByContract.clear();
		this.contracts.clear();
	}
}
