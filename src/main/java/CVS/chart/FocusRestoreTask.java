/*
 * Runs on the event thread after a load with saveState set; if the chart's top-level window is
 * active, it requests focus in that window and then focus in general.
 */
package CVS.chart;

import java.awt.Window;
import java.util.Objects;

class FocusRestoreTask extends CVS.util.RunnableTask {

    final ChartLoadTask task;

    FocusRestoreTask(ChartLoadTask task) {
        super();
        Objects.requireNonNull(task);
        this.task = task;
    }

    @Override
    public void execute() {
        Window wnd = (Window) task.chart.getTopLevelAncestor();
        if (wnd != null && wnd.isActive()) {
            task.chart.requestFocusInWindow();
            task.chart.requestFocus();
        }
    }

}
