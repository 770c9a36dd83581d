/*
 * Applies a new sort choice from the dialog's combo box. It saves the order in the settings,
 * updates the tooltip and re-sorts the page manager with the mode read back from the settings. It
 * then goes back to the first page and shows it.
 */
package CVS.M.pages;

import CVS.orderentry.OrderEntrySettings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

class SortChangeListener implements ItemListener {
    final PagesDialog dialog;

    SortChangeListener(final PagesDialog dialog) {
        super();
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void itemStateChanged(final ItemEvent event) {
        // Deselection events and items that are not SortOrder2 are ignored, so one change of
        // choice acts once.
        if (event.getStateChange() == ItemEvent.SELECTED) {
            final Object item = event.getItem();
            if (item instanceof SortOrder2) {
                final SortOrder2 order = (SortOrder2) item;
                OrderEntrySettings.getInstance().setNotificationSorting(order);
                this.dialog.sortComboBox.setToolTipText(order.getLabel());
                this.dialog.pageEditor.setMode(OrderEntrySettings.getInstance().getNotificationSorting());
                final int newPage = this.dialog.pageEditor.getFirstPage();
                // The spinner and currentPage change only when the first page differs from the
                // spinner's value.
                if (this.dialog.pageSpinner.getValue() != newPage) {
                    this.dialog.pageSpinner.setValue(newPage);
                    this.dialog.currentPage = newPage;
                }
                this.dialog.pageEditor.showPage(this.dialog.currentPage);
            }
        }
    }
}
