/*
 * Task run by StateListener for a positions-set update: it calls onPositionsUpdated on the
 * listener's PreviewEQTContent.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

class StateCloseTask extends CVS.util.RunnableTask {
    final StateListener parent;

    StateCloseTask(StateListener parent) {
        Objects.requireNonNull(parent);
        this.parent = parent;
    }

    @Override
    public void execute() {
        parent.context.onPositionsUpdated();
    }
}
