package CVS.conditionalorders;

import java.util.Objects;

/**
 * Enables the conditional orders dialog's edit and remove buttons as the table selection changes.
 */
class OrderSelectionHandler implements RowSelectionListener {
    final ConditionalOrdersDialog dialog;

    OrderSelectionHandler(ConditionalOrdersDialog owner) {
        super();
        dialog = Objects.requireNonNull(owner);
    }

    @Override
    public void rowSelected(int rowIdx) {
        dialog.updateButtonStates(rowIdx);
    }
}
