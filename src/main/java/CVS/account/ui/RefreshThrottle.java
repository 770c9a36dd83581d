package CVS.account.ui;

import CVS.util.TimerTask;

/**
 * Keeps track of refresh events, but limits them to reduce any UI performance penalties.
 *
 */
class RefreshThrottle extends TimerTask {

    final AccountSettingsPanel owner;
    private boolean dirty;
    private long lastRefreshTime;

    RefreshThrottle(AccountSettingsPanel panel) {
        super();
        owner = panel;
    }

    public void markDirty() {
        synchronized (this) {
            dirty = true;
        }
    }

    @Override
    public void execute() {
        // Skip refreshes that come within 10 ms of the last one.
        if ((System.currentTimeMillis() - lastRefreshTime) < 10) return;

        synchronized (this) {
            // While the owner is hidden the flag stays set, so the refresh runs once the owner is
            // showing.
            if (!(dirty && owner.isShowing())) {
                return;
            }
            dirty = false;
        }

        owner.refreshPreview();
        // The time is taken after the refresh, so the 10 ms gap counts from its end.
        lastRefreshTime = System.currentTimeMillis();
    }
}
