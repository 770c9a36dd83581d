/*
 * Turns start and stop signals into the preview dialog's Submit and Cancel actions, so a
 * start/stop control can drive the dialog.
 */
package CVS.order.entry.widgets;

import CVS.ComponentsV2.listener.StartStopListener;

import java.util.Objects;

class ButtonActionListener2 implements StartStopListener {
    final CancelReplacePreviewDialog dialog;

    ButtonActionListener2(CancelReplacePreviewDialog dialog) {
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    public void onStart() {
        dialog.handleAction("Submit");
    }

    @Override
    public void onStop() {
        dialog.handleAction("Cancel");
    }
}
