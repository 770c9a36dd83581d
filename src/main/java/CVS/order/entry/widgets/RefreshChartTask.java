package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshChartTask extends RunnableTask {
    final QuoteListener listener;

    RefreshChartTask(QuoteListener listener) {
        super();
        this.listener = Objects.requireNonNull(listener);
    }

    /**
     * The reverse of UpdateFieldsTask: it captures the preview into the window state, and only
     * while the preview is visible.
     */
    @Override
    public void execute() {
        CancelReplacePreviewDialog dialog = listener.controller;
            if (dialog.previewDialog != null && dialog.previewDialog.isVisible()) {
                dialog.previewDialog.captureState(dialog.windowState);
                dialog.isDefaultFocusPrice();
                dialog.refreshDefaults();
            }
    }
}
