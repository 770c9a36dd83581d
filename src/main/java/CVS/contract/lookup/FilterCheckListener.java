/*
 * Passes every toggle of the pane's three type checkboxes to refreshFilterState, ignoring which
 * box changed and its new state.
 */
package CVS.contract.lookup;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

class FilterCheckListener implements CheckListener {
    final ContractLookupPane owner;

    FilterCheckListener(ContractLookupPane owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void checkPerformed(String checkboxName, boolean state) {
        this.owner.refreshFilterState();
    }
}
