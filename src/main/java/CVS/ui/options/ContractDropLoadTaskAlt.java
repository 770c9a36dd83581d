/*
 * On a worker thread, puts the single dropped contract into a one-element list and passes it to
 * the listener as a dropped-load option chain descriptor, releasing the list afterwards.
 */
package CVS.ui.options;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.util.WorkerThread;

import java.util.Objects;

/**
 * Task caused by option contract drags / drops.
 */
class ContractDropLoadTaskAlt extends WorkerThread {
    
    final Contract contract;
    final QuoteListener target;

    /**
     * Creates new task for the dropped contract.
     */
    ContractDropLoadTaskAlt(OptionsContractDropHandlerAlt owner, String name, Contract contract,
        QuoteListener target) {
        super(name);
        this.contract = contract;
        this.target = target;
        // The owner must be non-null but is not kept; only the contract and the listener are used
        // later.
        Objects.requireNonNull(owner);
    }

    @Override
    public void doWork() {
        ObjectList list = new ObjectList(1);
        list.add(contract);
        OptionChainDescriptor desc = new OptionChainDescriptor(list.getView(), LoadMode.LOAD_DROPPED);
        // The list is released once onStrikeUpdate returns.
        target.onStrikeUpdate(desc);
        list.release();
    }
}
