/*
 * Keeps the ordered list of par-yield contracts for one ParYieldQuoteMap. Size and indexed reads
 * are public, while add, remove and clear stay package-private so the owning map can keep this
 * list and its quote table in step.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.SortedList;
import CVS.y.yields.ParYield;

public class ParYieldContractList extends LifecycleObject {
	private SortedList list;

	ParYieldContractList(ParYieldQuoteMap owner) {
		this.list = new SortedList();
	}

	ParYieldContractList(ParYieldQuoteMap owner, int capacity) {
		this.list = new SortedList(capacity);
	}

	@Override
	protected void release() {
		if (!isReleased2()) {
			this.list.release();
			super.release();
		}
	}

	public int size() {
		return this.list.size();
	}

	public ParYield get(int index) {
		return (ParYield) this.list.get(index);
	}

	void add(ParYield contract) {
		this.list.add(contract);
	}

	void remove(ParYield contract) {
		this.list.remove(contract);
	}

	void clear() {
		this.list.clear();
	}
}
