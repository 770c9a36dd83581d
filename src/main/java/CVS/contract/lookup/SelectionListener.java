/*
 * Routes a list's change event to the pane's handler by the component id that list was created
 * with ("symbol", "month" or "year"); any other id is ignored.
 */
package CVS.contract.lookup;

import java.util.Objects;

class SelectionListener implements ValueListener {
    final ContractLookupPane owner;

    SelectionListener(ContractLookupPane owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void onChange(String componentId) {
        if (componentId.equals("symbol")) {
            this.owner.onSymbolsChanged();
        } else if (componentId.equals("month")) {
            this.owner.onMonthsChanged();
        } else if (componentId.equals("year")) {
            this.owner.onYearsChanged();
        }
    }
}
