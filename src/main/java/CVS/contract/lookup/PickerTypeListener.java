package CVS.contract.lookup;

import java.util.Objects;

/**
 * Hands the type chosen in the multi-contract picker's type selector to the dialog.
 */
class PickerTypeListener implements ContractTypeListener {
    final ContractPickerDialog owner;

    PickerTypeListener(ContractPickerDialog owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onContractChanged(ContractType type) {
        owner.updateLookup(type);
    }
}
