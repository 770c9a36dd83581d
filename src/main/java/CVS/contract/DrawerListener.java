package CVS.contract;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * Passes clicks on the quotes table to the quotes panel, which may place an order.
 */
class DrawerListener extends MouseAdapter {
    final QuotesPanel panel;

    DrawerListener(QuotesPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        panel.onMouseClick(e);
    }
}
