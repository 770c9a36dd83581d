package CVS.uds.ui;

import CVS.ComponentsV2.ComponentButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

/**
 * Passes the command of the pressed add or recall button to the new-leg row.
 */
class KeyHandler implements ActionListener {

    final NewLegPane owner;

    KeyHandler(NewLegPane owner) {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.onButton(((ComponentButton) e.getSource()).getCommand());
    }
}
