/*
 * Supplies a ContractItem's entries from the model's compacted strategy items for one contract and
 * parameter view.
 */
package CVS.chainpanel;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;

import java.util.Objects;

class ChainModelLoader extends ContractItem {

    final ContractsModel source;

    private Contract contract;
    private ObjectListView params;

    public ChainModelLoader(final ContractsModel source, final Contract contract, final ObjectListView params) {
        // The model must be non-null; it goes to the superclass and is also kept here for
        // createItems.
        super(Objects.requireNonNull(source));
        this.source = source;
        this.contract = contract;
        this.params = params;
    }

    @Override
    protected ObjectList createItems() {
        return source.createCompactedStrategyItems(contract, params);
    }
}
