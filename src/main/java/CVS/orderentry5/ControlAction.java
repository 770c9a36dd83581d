package CVS.orderentry5;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

/**
 * The Enter key bound in the ticket's text fields: it submits the ticket.
 */
class ControlAction extends AbstractAction {

    final OrderEntryPanel owner;

    ControlAction(OrderEntryPanel owner) {
        super("Submit");
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.handleAction("Submit");
    }
}
