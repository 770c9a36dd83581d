/*
 * Task run by StateListener for a market price update: it calls onMarketPriceUpdated on the
 * listener's PreviewEQTContent.
 */
package CVS.order.entry.widgets;

import java.util.Objects;

class StateOpenTask extends CVS.util.RunnableTask {
    final StateListener parent;

    StateOpenTask(StateListener parent) {
        Objects.requireNonNull(parent);
        this.parent = parent;
    }

    @Override
    public void execute() {
        parent.context.onMarketPriceUpdated();
    }
}
