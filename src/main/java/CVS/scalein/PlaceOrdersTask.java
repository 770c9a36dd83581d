/*
 * Reruns ScaleInOrderPlacer.placeOrders on the background thread that placeOrders starts when it
 * is called from the event thread.
 */
package CVS.scalein;

import CVS.util.RunnableTask;

import java.util.Objects;

class PlaceOrdersTask extends RunnableTask
{
    final ScaleInOrderPlacer owner;
    
    PlaceOrdersTask(final ScaleInOrderPlacer owner) {
        super();
        this.owner = Objects.requireNonNull(owner);
    }
    
    @Override
    protected void execute() {
        this.owner.placeOrders();
    }
}
