/*
 * Task run by OrderStateListener for a positions-set update: it calls onPositionsUpdated on the
 * listener's CancelReplaceDialog panel.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

class SecondStateTask extends CVS.util.RunnableTask {
    final OrderStateListener parent;

    SecondStateTask(OrderStateListener parent) {
        Objects.requireNonNull(parent);
        this.parent = parent;
    }

    @Override
    public void execute() {
        parent.panel.onPositionsUpdated();
    }
}
