package CVS.contract.lookup;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Objects;

/**
 * Typing in the filter field again ends the cleared state that the clear button set, so emptied
 * text then only widens the symbol list.
 */
class FilterFocusListener extends FocusAdapter {
    final ContractLookupPane owner;

    FilterFocusListener(ContractLookupPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void focusGained(FocusEvent e) {
        this.owner.filterWasCleared = false;
    }
}
