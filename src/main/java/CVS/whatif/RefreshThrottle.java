package CVS.whatif;

import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Debounces panel notifications. A request only stamps a time, and execute fires once more than
 * MIN_UPDATE_DELAY has passed since the latest request.
 */
class RefreshThrottle extends ScheduledTask {

    private boolean pendingRefresh;
    private long    lastRefreshTime;
    private boolean pendingRecalc;
    private long    lastRecalcTime;
    final WhatIfPanel owner;

    RefreshThrottle(WhatIfPanel panel) {
        owner = Objects.requireNonNull(panel);
    }

    // Fires a pending notification only once the delay has passed since the last request.
    @Override
    public void execute() {
        // For example, requests at 0 ms and 300 ms give a single notification on the first tick
        // after 800 ms.
        if (pendingRecalc && (System.currentTimeMillis() - lastRecalcTime) > MIN_UPDATE_DELAY) {
            pendingRecalc = false;
            owner.notifyRecalculated();
        }
        if (pendingRefresh && (System.currentTimeMillis() - lastRefreshTime) > MIN_UPDATE_DELAY) {
            pendingRefresh = false;
            owner.notifyUpdated();
        }
    }

    public void requestRefresh() {
        lastRefreshTime = System.currentTimeMillis();
        pendingRefresh = true;
    }

    public void requestRecalc() {
        lastRecalcTime = System.currentTimeMillis();
        pendingRecalc = true;
    }

    private static final long MIN_UPDATE_DELAY = 500L;
}
