/*
 * Scheduled task that, when run, repaints the preview of its panel and does nothing until that
 * preview has been created.
 */
package CVS.blotter;

import CVS.util.ScheduledTask;

import java.util.Objects;

class PreviewRefresher extends ScheduledTask {
    final TabularBlotterPanel panel;
    PreviewRefresher(TabularBlotterPanel panel) {
        super();
        this.panel = Objects.requireNonNull(panel); // fail fast
    }
    @Override
    public void execute() {
        if (panel.previewTable != null) {
            panel.previewTable.repaintPreview();
        }
    }
}
