/*
 * Passes the command string of each action event to the onMenuAction method of the
 * TimeScaleRenderer it was built with; a null owner is rejected.
 */
package CVS.chart;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/** forwards action commands to the time scale renderer */
class ActionForwarder implements ActionListener {
    final TimeScaleRenderer owner;

    ActionForwarder(TimeScaleRenderer owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onMenuAction(e.getActionCommand());
    }
}
