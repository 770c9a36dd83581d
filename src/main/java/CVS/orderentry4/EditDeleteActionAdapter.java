/*
 * Turns Swing action events into panel actions. Only the commands Edit and Delete are passed on,
 * as the same string, to the panel's handleAction; any other command is ignored.
 */
package CVS.orderentry4;

import CVS.ComponentsV2.listener.ActionListenerAdapter;

import java.awt.event.ActionEvent;
import java.util.Objects;

class EditDeleteActionAdapter extends ActionListenerAdapter {

    final OrderEntryPanel3 panel;

    EditDeleteActionAdapter(OrderEntryPanel3 orderentrypanel3) {
        super();
        panel = Objects.requireNonNull(orderentrypanel3);
    }

    @Override
    public void handleAction(ActionEvent actionevent) {
        if (actionevent.getActionCommand().equals("Edit")) {
            panel.handleAction("Edit");
        } else if (actionevent.getActionCommand().equals("Delete")) {
            panel.handleAction("Delete");
        }
    }
}
