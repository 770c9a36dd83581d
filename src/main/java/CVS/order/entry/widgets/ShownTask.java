/*
 * This task belongs to ShownListener: when it executes, it tells the listener's
 * CancelReplaceDialog2 owner to apply its default focus.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

class ShownTask extends CVS.util.RunnableTask {
    final ShownListener parent;

    ShownTask(ShownListener parent) {
        Objects.requireNonNull(parent);
        this.parent = parent;
    }

    @Override
    public void execute() {
        parent.owner.applyDefaultFocus();
    }
}
