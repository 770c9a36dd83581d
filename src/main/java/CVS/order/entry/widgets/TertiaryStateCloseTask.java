/*
 * Task run by TertiaryStateListener for a positions-set update: when it executes, it calls
 * onPositionsUpdated on the listener's CancelReplaceDialog2 owner.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

class TertiaryStateCloseTask extends CVS.util.RunnableTask {
    final TertiaryStateListener parent;

    TertiaryStateCloseTask(TertiaryStateListener parent) {
        Objects.requireNonNull(parent);
        this.parent = parent;
    }

    @Override
    public void execute() {
        parent.owner.onPositionsUpdated();
    }
}
