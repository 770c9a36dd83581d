/*
 * Holds a quote map's contracts in a list that callers walk by index, casting each entry back to a
 * synthetic contract on read. Adding, removing and clearing are package-only, so the owning map
 * keeps this list in step with its quote table.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.SortedList;
import CVS.contract.SyntheticContract;

import java.util.Objects;

public class SynthContractList extends LifecycleObject {
	
	private SortedList contractItems;

	SynthContractList(SynthQuoteMap owner) {
		super();
		Objects.requireNonNull(owner);
		this.contractItems = new SortedList();
	}

	SynthContractList(SynthQuoteMap owner, int initialCapacity) {
		super();
		Objects.requireNonNull(owner);
		this.contractItems = new SortedList(initialCapacity);
	}

	@Override
	protected void release() {
		// Repeat calls return early, so the list is released only once.
		if (super.isReleased2())
			return;
		this.contractItems.release();
		super.release();
	}
	
	public int size() {
		return this.contractItems.size();
	}

	public SyntheticContract getContract(int index) {
		return (SyntheticContract) this.contractItems.get(index);
	}

	void addContract(SyntheticContract contract) {
		this.contractItems.add(contract);
	}

	void removeContract(SyntheticContract contract) {
		this.contractItems.remove(contract);
	}

	void clearContracts() {
		this.contractItems.clear();
	}
}
