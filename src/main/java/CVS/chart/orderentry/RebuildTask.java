package CVS.chart.orderentry;

import CVS.util.RunnableTask;

/**
 * Rebuilds the view's labels when run; rebuildOrders does its own release check.
 */
class RebuildTask extends RunnableTask {
    final OrdersScaleView view;

    RebuildTask(OrdersScaleView view) {
        this.view = view;
    }

    @Override
    public void execute() {
        this.view.rebuildOrders();
    }
}
