/*
 * Moves keyboard focus to the given component as soon as it is added to a displayed ancestor
 * hierarchy, such as when its dialog is shown; the parent is only null-checked and never kept.
 */
package CVS.chart;

import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class FocusOnAncestorListener implements AncestorListener {
    FocusOnAncestorListener(final OverlaySpreadChartDialog2 parent, final JComponent component) {
        this.component = component;

        Objects.requireNonNull(parent);
    }

    @Override
    public void ancestorAdded(AncestorEvent e) {
        component.requestFocusInWindow();
    }

    @Override
    public void ancestorMoved(AncestorEvent e) {
        // ignore
    }

    @Override
    public void ancestorRemoved(AncestorEvent e) {
        // ignore
    }

    final JComponent component;
}
