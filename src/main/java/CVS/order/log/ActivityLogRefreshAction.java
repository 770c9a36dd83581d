/*
 * When a range interaction ends, this clears the order activity log's sessions, releases its file
 * store and asks the archive window to reload its sessions. Begin and move events do nothing.
 */
package CVS.order.log;

import CVS.ComponentsV2.listener.RangeListener;

import java.util.Objects;

class ActivityLogRefreshAction implements RangeListener {
    final ActivityArchiveWindow window;

    ActivityLogRefreshAction(ActivityArchiveWindow window) {
        super();
        Objects.requireNonNull(window);
        this.window = window;
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onEnd() {
        // Sessions are cleared and the file store released before the refresh, so the window
        // reloads from the reset log rather than from cached sessions.
        OrderActivityLog.getInstance().clearSessions();
        OrderActivityLog.getInstance().releaseFileStore();
        this.window.refreshSessions(true);
    }

    @Override
    public void onMove(int from, int to) {
    }
}
