/*
 * Forwards RFQ feed events to its RfqPlacementMonitor. A single update is checked directly. An
 * initial list is scanned in order under the list's lock until the monitor reports a placement.
 * Error events are ignored.
 */
package CVS.quotes;

import CVS.collections.ObjectListView;

class PlacementEngineListener implements RfqListener {
    final RfqPlacementMonitor owner;

    PlacementEngineListener(RfqPlacementMonitor paramRfqPlacementMonitor) {
        this.owner = paramRfqPlacementMonitor;
    }

    @Override
    public void onInited(FeedType paramFeedType, ObjectListView paramObjectListView) {
        if (paramObjectListView == null)
            return;
        synchronized (paramObjectListView.getList()) {
            for (int i = 0; i < paramObjectListView.size(); i++) {
                Rfq localRfq = (Rfq) paramObjectListView.get(i);
                // checkPlacement returns true once it has matched and disarmed the monitor, so no
                // later entry can match and the scan stops.
                if (this.owner.checkPlacement(paramFeedType, localRfq))
                    break;
            }
        }
    }

    @Override
    public void onUpdated(FeedType paramFeedType, Rfq paramRfq) {
        this.owner.checkPlacement(paramFeedType, paramRfq);
    }

    @Override
    public void onError(FeedType paramFeedType, String paramString1, String paramString2) {
    }
}
