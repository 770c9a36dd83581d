package CVS.uds.ui;

import CVS.contract.Contract;

import java.util.Objects;

/**
 * Tells a leg row that the contract of its field was changed by the user.
 */
class ContractModel {

    final LegPane owner;

    ContractModel(LegPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    void setContract(Contract contract) {
        owner.handleContractChange(contract);
    }
}
