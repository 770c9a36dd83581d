/*
 * Runnable task that hands one RFQ to a PlacementListener when executed, so the callback runs on
 * whichever context runs the task; the monitor argument is unused.
 */
package CVS.quotes;

import CVS.util.RunnableTask;

class PlacementTask extends RunnableTask {
    private Rfq placement;
    private PlacementListener listener;

    public PlacementTask(RfqPlacementMonitor paramRfqPlacementMonitor, Rfq paramRfq, PlacementListener paramIRFQOrderListener) {
        super();
        this.placement = paramRfq;
        this.listener = paramIRFQOrderListener;
    }

    @Override
    public void execute() {
        this.listener.onPlacement(this.placement);
    }
}
