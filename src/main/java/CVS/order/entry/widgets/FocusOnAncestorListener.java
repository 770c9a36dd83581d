/*
 * Once the dialog's component is added under an ancestor, it queues a FocusTask so the default
 * control gets focus on a later event-thread pass rather than inside the event.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;
import CVS.util.SwingUtils;

import java.util.Objects;

import javax.swing.event.AncestorEvent;

class FocusOnAncestorListener extends AncestorListenerAdapter {
    final CancelReplacePreviewDialog dialog;

    FocusOnAncestorListener(CancelReplacePreviewDialog dialog) {
        super();
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void handleAdded(AncestorEvent event) {
        SwingUtils.invokeLater(new FocusTask(this));
    }
}
