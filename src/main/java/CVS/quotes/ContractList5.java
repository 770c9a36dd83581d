/*
 * Keeps the key list of a QuoteMap2 as a sorted list of session contracts, so the map's entries
 * can be walked by index with size and getContract. QuoteMap2 calls the package-private add,
 * remove and clear methods, and release frees the list once.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.SessionContract;

import java.util.Objects;

public class ContractList5 extends LifecycleObject {

	private CVS.collections.SortedList contracts = null;

	ContractList5(QuoteMap2 bookie) {
		super();
        Objects.requireNonNull(bookie);
        contracts = new CVS.collections.SortedList();
	}

	ContractList5(QuoteMap2 bookie, int cap) {
		super();
        Objects.requireNonNull(bookie);
        contracts = new CVS.collections.SortedList(cap);
	}

	@Override
    protected void release() {
        if (isReleased2()) {
            return;
        }

		contracts.release();
		super.release();
	}

	public int size(){
		return contracts.size();
	}

	public SessionContract getContract(int index){
        // The cast holds because addContract is the only way entries enter the list.
        return (SessionContract) contracts.get(index);
    }

	void addContract(SessionContract contract) {
		contracts.add(contract);
	}

	void removeContract(SessionContract contract) {
		contracts.remove(contract);
	}

	void clearContracts() {
		this.contracts.clear();
	}
}
