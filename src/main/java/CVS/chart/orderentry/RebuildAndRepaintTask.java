/*
 * Rebuilds the view's labels and then asks its host to repaint, skipping both once the view is
 * released.
 */
package CVS.chart.orderentry;

import CVS.util.RunnableTask;

class RebuildAndRepaintTask extends RunnableTask {
    final OrdersScaleView view;

    RebuildAndRepaintTask(OrdersScaleView view) {
        this.view = view;
    }

    @Override
    public void execute() {
        if (!this.view.isReleased2()) {
            this.view.rebuildOrders();
            this.view.scaleModel.requestRepaint();
        }
    }
}
