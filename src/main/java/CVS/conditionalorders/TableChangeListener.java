package CVS.conditionalorders;

import java.util.Objects;

/**
 * Enables the panel's edit and remove buttons as the selection of its order tables changes.
 */
class TableChangeListener implements RowSelectionListener {
    final ConditionalOrdersPanel2 panel;

    TableChangeListener(ConditionalOrdersPanel2 owner) {
        super();
        panel = Objects.requireNonNull(owner);
    }

    @Override
    public void rowSelected(int rowIdx) {
        panel.updateButtonsEnabled(rowIdx);
    }
}
