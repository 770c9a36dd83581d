/*
 * Turns a double click with the left button on the contingency table into the panel's Edit
 * Contingency command, which still returns early unless the Edit button is currently enabled.
 */
package CVS.orderentry2;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ContingencyMouseAdapter extends MouseAdapter {
    final ContingencyPanel owner;

    ContingencyMouseAdapter(ContingencyPanel contingencyPanel) {
        this.owner = contingencyPanel;
    }

    @Override // java.awt.event.MouseAdapter, java.awt.event.MouseListener
    public void mouseClicked(MouseEvent mouseEvent) {
        if (mouseEvent.getButton() == MouseEvent.BUTTON1 && mouseEvent.getClickCount() == 2) {
            this.owner.onCommand("Edit Contingency");
        }
    }
}
