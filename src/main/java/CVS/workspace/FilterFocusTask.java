/*
 * Moves keyboard focus into the frame panel's filter field when run; the panel queues this task
 * while it builds its layout.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

class FilterFocusTask extends RunnableTask {

    final NewFramePanel panel;

    FilterFocusTask(NewFramePanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    protected void execute() {
        panel.filterField.requestFocusInWindow();
    }

}
