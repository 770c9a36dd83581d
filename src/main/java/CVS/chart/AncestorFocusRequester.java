/*
 * Moves keyboard focus to the dialog's contract field once the field is added to a shown ancestor,
 * so typing can start at once; moved and removed events do nothing.
 */
package CVS.chart;

import java.util.Objects;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

class AncestorFocusRequester implements AncestorListener {
    final NewOverlayChartDialog dialog;

    AncestorFocusRequester(final NewOverlayChartDialog dialog) {
        Objects.requireNonNull(dialog);
        this.dialog = dialog;
    }

    @Override
    public void ancestorAdded(final AncestorEvent event) {
        dialog.contractField.requestFocusInWindow();
    }

    @Override
    public void ancestorMoved(final AncestorEvent event) {
    }

    @Override
    public void ancestorRemoved(final AncestorEvent event) {
    }
}
