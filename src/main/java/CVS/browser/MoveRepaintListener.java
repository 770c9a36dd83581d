/*
 * Added only to non-external frames: each move hides and shows the content panel so Swing lays it
 * out and repaints it again; nothing happens once dispose has cleared the panel.
 */
package CVS.browser;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

class MoveRepaintListener extends ComponentAdapter {

    final BrowserContentPane owner;

    MoveRepaintListener(BrowserContentPane owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void componentMoved(ComponentEvent e) {
        if (owner.contentPanel != null) {
            owner.contentPanel.setVisible(false);
            owner.contentPanel.setVisible(true);
        }
    }
}
