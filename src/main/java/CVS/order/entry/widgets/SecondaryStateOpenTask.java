/*
 * Task run by SecondaryStateListener for a market price update: when it executes, it calls
 * marketPriceUpdated on the listener's PreviewStocksContent.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

class SecondaryStateOpenTask extends CVS.util.RunnableTask {
    final SecondaryStateListener parent;

    SecondaryStateOpenTask(SecondaryStateListener parent) {
        Objects.requireNonNull(parent);
        this.parent = parent;
    }

    @Override
    public void execute() {
        parent.context.marketPriceUpdated();
    }
}
