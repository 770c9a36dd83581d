/*
 * Opens the owner search panel's window when the left mouse button is pressed; presses of any
 * other button are ignored.
 */
package CVS.news.ui;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class ClickHandler extends MouseListenerAdapter {

    final NewsSearchPanel2 owner;

    ClickHandler(NewsSearchPanel2 owner) {
        super();

        /* assert */ Objects.requireNonNull(owner);

        this.owner=owner;
    }

    @Override
    public void handlePressed(MouseEvent e) {
        if (e.getButton() == MouseEvent.BUTTON1) {
            owner.openWindow();
        }
    }
}
