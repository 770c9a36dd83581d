/*
 * Each time this scheduled task executes, it asks its PreviewStocksContent to update the preview;
 * it holds no other state.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

/**
 * 刷新任务
 */
class CloseAction extends CVS.util.ScheduledTask {
    final PreviewStocksContent parent;

    CloseAction(PreviewStocksContent parent) {
        Objects.requireNonNull(parent);
        this.parent = parent;
    }

    @Override
    public void execute() {
        parent.updatePreview();
    }
}
