package CVS.chainpanel;

import CVS.collections.ObjectList;
import CVS.contract.Contract;

import java.util.Objects;

/**
 * Asynchronous task, which creates the futures items of a trading month.
 */
class ContractLoader extends ContractItem {
    final ContractsModel source;

    private Contract contract;

    public ContractLoader(final ContractsModel source, final Contract contract) {
        super(Objects.requireNonNull(source));
        this.source = source;
        this.contract = contract;
    }

    @Override
    protected ObjectList createItems() {
        return source.createFuturesItems(contract);
    }
}
