package CVS.contract;

import java.util.Objects;

/**
 * Filters the popups of a contract text field on the event thread: by the field's current text,
 * or, when asked for all items, by an empty text.
 */
class AlgoStateStore implements Runnable {
    final ContractTextField2 field;
    private final boolean allItems;

    AlgoStateStore(ContractTextField2 field, boolean allItems) {
        this.field = Objects.requireNonNull(field);
        this.allItems = allItems;
    }

    @Override
    public void run() {
        field.filterItems(allItems ? "" : field.getText());
    }
}
