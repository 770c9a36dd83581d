package CVS.contract.lookup;

import java.util.Objects;

/**
 * Hands the type chosen in the single-contract picker's type selector to the dialog.
 */
class SinglePickerTypeListener implements ContractTypeListener {
    final SingleContractPickerDialog owner;

    SinglePickerTypeListener(SingleContractPickerDialog owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void onContractChanged(ContractType type) {
        owner.updateLookup(type);
    }
}
