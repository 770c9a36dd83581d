package CVS.order.log;

import CVS.ComponentsV2.listener.RangeListener;

import java.util.Objects;

class ActivityLogRefreshAction implements RangeListener {
    final ActivityArchiveWindow window;

    /**
     * The field is assigned before super() so it is already set while the superclass constructor
     * runs.
     */
    ActivityLogRefreshAction(ActivityArchiveWindow window) {
        Objects.requireNonNull(window);
        this.window = window;
        super();
    }

    @Override
    public void onBegin() {
    }

    @Override
    public void onEnd() {
        OrderActivityLog.getInstance().clearSessions();
        OrderActivityLog.getInstance().releaseFileStore();
        this.window.reloadSessions();
    }

    @Override
    public void onMove(int from, int to) {
    }
}
