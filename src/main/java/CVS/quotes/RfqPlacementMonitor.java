/*
 * Watches the RFQ handler for the first RFQ on a chosen contract after arm is called, and reports
 * it once to a PlacementListener. The constructor registers a PlacementEngineListener, which
 * routes feed events into checkPlacement. arm records the contract and the handler's current
 * source, then scans recent RFQs already received. A match clears the pending state and posts a
 * PlacementTask to the RFQ context, so the listener runs there. release unregisters the engine
 * listener and drops the references.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;

public class RfqPlacementMonitor extends LifecycleObject {

    private PlacementListener listener;
    private PlacementEngineListener engineListener;
    private Contract pendingInstrument;
    private FeedType pendingKind;

    public RfqPlacementMonitor(PlacementListener paramIRFQOrderListener) {
        this.listener = paramIRFQOrderListener;
        this.engineListener = new PlacementEngineListener(this);
        ServerAPI.getInstance().getRfqHandler().addListener(this.engineListener);
    }

    @Override
    public void release() {
        if (isReleased2())
            return;
        ServerAPI.getInstance().getRfqHandler().removeListener(this.engineListener);
        this.engineListener = null;
        this.pendingInstrument = null;
        this.listener = null;
        super.release();
    }

    public void arm(Contract paramContract) {
        try {
            this.pendingInstrument = paramContract;
            this.pendingKind = ServerAPI.getInstance().getRfqHandler().getSource();
            ObjectListView localObjectListView = ServerAPI.getInstance().getRfqHandler().getRfqs();
            synchronized (localObjectListView.getList()) {
                // Only the last 100 RFQs are scanned, newest first. With 30 entries, i is 0 and
                // all of them are checked; with 250 entries, the scan stops at index 150.
                int i = Math.max(0, localObjectListView.size() - 100);
                for (int j = localObjectListView.size() - 1; j >= i; j--) {
                    Rfq localRfq = (Rfq) localObjectListView.get(j);
                    if (checkPlacement(this.pendingKind, localRfq))
                        break;
                }
            }
        } catch (Throwable localThrowable) {
            ErrorReporter.report(localThrowable, getClass(), "RFQ placement monitor - arm the monitor");
        }
    }

    final boolean checkPlacement(FeedType paramFeedType, Rfq paramRfq) {
        try {
            // Before arm is called, and after a match or a release, nothing is pending, so every
            // RFQ is rejected.
            if ((this.pendingInstrument == null) || (this.pendingKind == null) || (this.listener == null))
                return false;
            // The feed type must be the one captured by arm, and the RFQ's contract must equal the
            // armed contract.
            if ((this.pendingKind == paramFeedType) && (this.pendingInstrument.equals(paramRfq.getContract()))) {
                this.pendingInstrument = null;
                this.pendingKind = null;
                PlacementTask localRfqPlacementMonitor_PlacementTask = new PlacementTask(this, paramRfq, this.listener);
                CVS.util.ContextRegistry.getOrCreateInstance().getContext("RFQ").post(localRfqPlacementMonitor_PlacementTask);
                return true;
            }
        } catch (Throwable localThrowable) {
            ErrorReporter.report(localThrowable, getClass(), "RFQ placement monitor - check RFQ");
        }
        return false;
    }
}
