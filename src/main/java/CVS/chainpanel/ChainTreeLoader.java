/*
 * Supplies a ContractItem's entries from the model's full strategy item list for one contract and
 * parameter view, unlike the compacted list ChainModelLoader uses.
 */
package CVS.chainpanel;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;

import java.util.Objects;

class ChainTreeLoader extends ContractItem {

    final ContractsModel source;

    private Contract contract;
    private ObjectListView params;

    public ChainTreeLoader(final ContractsModel source, final Contract contract, final ObjectListView params) {
        // The model must be non-null; it is passed up and also kept for createItems.
        super(Objects.requireNonNull(source));
        this.source = source;
        this.contract = contract;
        this.params = params;
    }

    @Override
    protected ObjectList createItems() {
        return source.createStrategyItems(contract, params);
    }
}
