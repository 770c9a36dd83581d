/*
 * Queued task that shows or hides the dialog's potential realized panel; the visibility is fixed
 * when the task is created.
 */
package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class SetVisibleTask extends RunnableTask {
    final boolean visible;
    final CancelReplacePreviewDialog dialog;

    SetVisibleTask(CancelReplacePreviewDialog dialog, boolean visible) {
        super();
        this.visible = visible;
        this.dialog = Objects.requireNonNull(dialog);
    }

    @Override
    protected void execute() {
        dialog.potentialRealizedPanel.setVisible(visible);
    }
}
