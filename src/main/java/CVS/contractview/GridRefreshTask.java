/*
 * Deferred call of ProductGrid.updateSize, which queues this task when it is called off the event
 * thread.
 */
package CVS.contractview;

import java.util.Objects;

import CVS.util.RunnableTask;

class GridRefreshTask extends RunnableTask {
    final ProductGrid grid;

    GridRefreshTask(ProductGrid product) {
        Objects.requireNonNull(product);
        this.grid = product;
    }

    @Override
    protected void execute() {
        this.grid.updateSize();
    }
}
