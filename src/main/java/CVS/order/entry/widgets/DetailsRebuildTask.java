/*
 * Queued task that calls DetailsPane.rebuild; since it runs on the event thread, rebuild does the
 * work directly instead of queueing again.
 */
package CVS.order.entry.widgets;

import CVS.util.RunnableTask;

import java.util.Objects;

class DetailsRebuildTask extends RunnableTask {
    final DetailsPane pane;

    DetailsRebuildTask(DetailsPane pane) {
        super();
        this.pane = Objects.requireNonNull(pane);
    }

    @Override
    protected void execute() {
        pane.rebuild();
    }
}
