package CVS.chainpanel;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;

import java.util.Objects;

/**
 * Asynchronous task, which creates the option items of a trading month for the selected chains.
 */
class ChainOptionLoader extends ContractItem {
    final ContractsModel source;

    private Contract contract;

    private ObjectListView chains;

    public ChainOptionLoader(final ContractsModel source, final Contract contract, final ObjectListView chains) {
        super(Objects.requireNonNull(source));
        this.source = source;
        this.contract = contract;
        this.chains = chains;
    }

    @Override
    protected ObjectList createItems() {
        return source.createOptionItems(contract, chains);
    }
}
