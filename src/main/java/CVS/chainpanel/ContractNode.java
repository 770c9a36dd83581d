/*
 * Holds one contract and, optionally, its own copy of a chain of contracts, which is released
 * together with the node.
 */
package CVS.chainpanel;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;

class ContractNode extends LifecycleObject {

    // salient

    private Contract contract;

    /**
     * Null when built from a contract alone; otherwise filled with every entry of the given list,
     * each cast to Contract.
     */
    private ObjectList chain;

    public ContractNode(final Contract contract) {
        this.contract = contract;
    }

    public ContractNode(final Contract contract, final ObjectListView list) {
        this.contract = contract;
        chain = new ObjectList(list.size());
        for (int i = 0; i < list.size(); i++) {
            chain.add((Contract) list.get(i));
        }
    }

    public ContractNode(final ContractDetails details, final ObjectListView list) {
        // The details object must itself be a Contract, or this cast throws.
        contract = (Contract) details;
        chain = new ObjectList(list.size());
        for (int i = 0; i < list.size(); i++) {
            chain.add((Contract) list.get(i));
        }
    }

    @Override
    public void release() {
        if (isReleased2()) return;
        // Nodes built without a chain have nothing to release here.
        if (chain != null) {
            chain.release();
            chain = null;
        }
        super.release();
    }

    public Contract getContract() {
        return contract;
    }

    public ObjectListView getChain() {
        // Callers get a view rather than the list, and null when there is no chain or after
        // release.
        return chain == null ? null : chain.getView();
    }
}
