/*
 * On its own worker thread, wraps one dropped contract in a single-element list and hands the
 * listener an option chain descriptor in dropped-load mode, then releases the list.
 */
package CVS.ui.options;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Worker that passes a dropped contract to the listener.
 */
class ContractDropLoadTask extends WorkerThread {

    final QuoteListener target;
    final Contract contract;

    ContractDropLoadTask(OptionsContractDropHandler owner, String name, Contract contract, QuoteListener target) {
        super(name);
        this.contract = contract;
        this.target = target;
        // The owner is only checked for null and is not stored.
        Objects.requireNonNull(owner);
    }

    @Override
    public void doWork() {
        ObjectList list = new ObjectList(1);
        list.add(contract);
        OptionChainDescriptor update = new OptionChainDescriptor(list.getView(), LoadMode.LOAD_DROPPED);
        // The listener gets a view of the list, and the list is released right after this call
        // returns.
        target.onStrikeUpdate(update);
        list.release();
    }
}
