package CVS.chart2;

import CVS.util.MonitorTask;

import java.util.Objects;

/**
 * Rebuilds the layout of a chart pane.
 */
class ChartPaneRebuildTask extends MonitorTask {
    final ChartPane pane;

    ChartPaneRebuildTask(ChartPane pane) {
        // Rejects a null pane when the task is created, not when it runs.
        this.pane = Objects.requireNonNull(pane);
    }

    @Override
    protected void execute() {
        pane.rebuild();
    }

}
