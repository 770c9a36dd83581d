/*
 * Forwards each action event to the owning check box's fireAction and reports anything it throws
 * instead of letting it escape.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.ActionListenerAdapter;
import CVS.util.ErrorReporter;

import java.awt.event.ActionEvent;
import java.util.Objects;

class ConnectionListener extends ActionListenerAdapter {
    final CVSCheckBox owner;
    ConnectionListener (CVSCheckBox owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    @Override
    public void handleAction(ActionEvent e) {
        try {
            owner.fireAction();
        } catch (Throwable thr) {
            ErrorReporter.report(thr, this.getClass());
        }
    }
}
