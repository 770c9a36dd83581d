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
     * Refreshes the details of the preview from its fields, and only while the preview is
     * visible.
     */
    @Override
    public void execute() {
        ModernPreviewContent dialog = listener.controller;
            if (dialog.isShowing()) {
                dialog.initDetails();
            }
    }
}
