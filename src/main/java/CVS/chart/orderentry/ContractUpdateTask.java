/*
 * Carries an enabled flag to the panel's order buttons as a task, so that the change can be queued
 * and applied later on the event thread.
 */
package CVS.chart.orderentry;

import CVS.util.RunnableTask;

import java.util.Objects;

class ContractUpdateTask extends RunnableTask {

    final boolean visible;

    final OrderEntryPanel panel;

    ContractUpdateTask(OrderEntryPanel panel, boolean visible) {
        super();
        this.visible = visible;
        // A null panel fails here at construction rather than later when the task runs.
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    protected void execute() {
        panel.setOrderButtonsEnabled(visible);
    }
}
