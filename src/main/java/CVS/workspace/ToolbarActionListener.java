/*
 * On any action event, calls customize on the owner's content component, passing that same
 * component as the argument. The event itself is not read.
 */
package CVS.workspace;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class ToolbarActionListener implements ActionListener {

    final ExternalFrame2 owner;

    ToolbarActionListener(ExternalFrame2 owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        owner.contentComponent.customize(owner.contentComponent);
    }

}
