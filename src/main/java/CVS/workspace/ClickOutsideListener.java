/*
 * Checks whether the point fixed at construction lies inside the selected content frame's content
 * menu, and if not, moves the owner's toolbar to that menu's bounds. The check uses the menu's own
 * coordinate space, as Component.contains does.
 */
package CVS.workspace;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

class ClickOutsideListener implements ActionListener {

    final int pointX;
    final int pointY;
    final ExternalWorkspace owner;

    ClickOutsideListener(ExternalWorkspace owner, int x, int y) {

        this.pointX = x;
        this.pointY = y;

        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        if (!owner.workspace.getSelectedContentFrame().getContentMenu().contains(new Point(this.pointX, this.pointY))) {

            owner.toolbar.setBounds(owner.workspace.getSelectedContentFrame().getContentMenu().getBounds());
        }
    }
}
