/*
 * Task run by TertiaryStateListener for a market price update: when it executes, it calls
 * onMarketPriceUpdated on the listener's CancelReplaceDialog2 owner.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

class TertiaryStateOpenTask extends CVS.util.RunnableTask {
    final TertiaryStateListener parent;

    TertiaryStateOpenTask(TertiaryStateListener parent) {
        Objects.requireNonNull(parent);
        this.parent = parent;
    }

    @Override
    public void execute() {
        parent.owner.onMarketPriceUpdated();
    }
}
