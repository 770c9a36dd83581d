/*
 * Recomputes the panel's button states on every selection change in the contingency table,
 * including events where the selection is still adjusting.
 */
package CVS.orderentry2;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class SelectionListener implements ListSelectionListener {
    final ContingencyPanel owner;

    SelectionListener(ContingencyPanel contingencyPanel) {
        this.owner = contingencyPanel;
    }

    @Override // javax.swing.event.ListSelectionListener
    public void valueChanged(ListSelectionEvent listSelectionEvent) {
        this.owner.updateButtons();
    }
}
