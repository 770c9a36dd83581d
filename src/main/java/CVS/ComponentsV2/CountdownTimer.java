package CVS.ComponentsV2;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.SwingUtilities;

/**
 * Mouse handler of a PageTabUI: a press on an enabled tab selects it, and a press on the tab
 * already selected takes the focus.
 */
public class CountdownTimer extends MouseAdapter {
    final PageTabUI owner;

    public CountdownTimer(final PageTabUI owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        final PageTabbedPane pane = owner.pane;
        if (pane == null || !pane.isEnabled()) {
            return;
        }
        // The listener may sit on a child that paints the tabs; hit testing uses pane coordinates.
        final Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), pane);
        final int index = owner.tabForCoordinate(pane, p.x, p.y);
        if (index >= 0 && pane.isEnabledAt(index)) {
            if (index == pane.getSelectedIndex()) {
                if (pane.isRequestFocusEnabled()) {
                    pane.requestFocus();
                }
            } else {
                pane.setSelectedIndex(index);
            }
        }
    }
}
