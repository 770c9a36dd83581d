/*
 * Clears the owning pane's table selection whenever a click reaches this listener from any source
 * other than the table itself, such as the scroll pane's empty area.
 */
package CVS.order.log;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

class ClearSelectionListener extends MouseAdapter {

    final LogTablePane owner;

    ClearSelectionListener(LogTablePane owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void mouseClicked(MouseEvent e){
        if (owner.table != null && e.getSource() != owner.table){
            owner.table.clearSelection();
        }
    }
}
