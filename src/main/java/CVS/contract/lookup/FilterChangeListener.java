package CVS.contract.lookup;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Re-applies the symbol filter whenever the filter field's text changes.
 */
class FilterChangeListener implements StringActionListener {
    final ContractLookupPane owner;

    FilterChangeListener(ContractLookupPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(String fieldId) {
        this.owner.applyFilterText(fieldId);
    }
}
