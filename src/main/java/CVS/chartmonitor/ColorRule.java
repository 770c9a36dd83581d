package CVS.chartmonitor;

import CVS.collections.ObjectList;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Shows a chart event notification on the event thread.
 */
class ColorRule extends RunnableTask {

    final ChartEventNotifier owner;
    private final String message;
    private final ObjectList orders;

    ColorRule(ChartEventNotifier owner, String message, ObjectList orders) {
        Objects.requireNonNull(owner);
        this.owner = owner;
        this.message = message;
        this.orders = orders;
    }

    @Override
    protected void execute() {
        owner.showNotification(message, orders);
    }
}
