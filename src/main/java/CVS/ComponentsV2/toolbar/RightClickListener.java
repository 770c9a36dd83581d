/*
 * Forwards right-button clicks on a ToggleToolButton to its fireClick, which passes the button's
 * action command to its right-click listeners; other buttons are ignored.
 */
package CVS.ComponentsV2.toolbar;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

class RightClickListener extends MouseListenerAdapter {

    final ToggleToolButton owner;

    RightClickListener(ToggleToolButton owner) {

        // Keep the owner reference
        this.owner = Objects.requireNonNull(owner);
    }




    @Override
    public void handleClicked(MouseEvent e) {
        //Notify the owner of right clicks
        if (SwingUtilities.isRightMouseButton(e)) {
            this.owner.fireClick();
        }


    }

}
