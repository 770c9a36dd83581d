/*
 * Lets IcebergScaleInPlacer rerun placeOrders on a new background thread when it is first called
 * from the event thread.
 */
package CVS.scalein;

import CVS.util.RunnableTask;

import java.util.Objects;

class IcebergPlaceTask extends RunnableTask
{
    final IcebergScaleInPlacer placer;
    
    IcebergPlaceTask(final IcebergScaleInPlacer placer) {
        super();
        this.placer = Objects.requireNonNull(placer);
    }
    
    @Override
    protected void execute() {
        this.placer.placeOrders();
    }
}
