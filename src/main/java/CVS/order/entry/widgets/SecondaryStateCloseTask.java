/*
 * Task run by SecondaryStateListener for a positions-set update: when it executes, it calls
 * positionsUpdated on the listener's PreviewStocksContent.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

class SecondaryStateCloseTask extends CVS.util.RunnableTask {
    final SecondaryStateListener parent;

    SecondaryStateCloseTask(SecondaryStateListener parent) {
        Objects.requireNonNull(parent);
        this.parent = parent;
    }

    @Override
    public void execute() {
        parent.context.positionsUpdated();
    }
}
