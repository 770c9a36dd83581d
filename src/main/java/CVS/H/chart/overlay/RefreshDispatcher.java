/*
 * Passes table change notifications on to TableListeners. Requests are handed to a DeferredRefresh
 * that the shared timer registry runs repeatedly, and each package-private fire method calls every
 * registered listener in order.
 */
package CVS.H.chart.overlay;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.TimerRegistry;

class RefreshDispatcher extends LifecycleObject {
    /**
     * Listeners are kept in registration order; removal matches by identity, not by equals.
     */
    private ObjectList listeners = new ObjectList(1);
    private DeferredRefresh refresher = new DeferredRefresh(this);

    public RefreshDispatcher() {
        // Scheduled with no initial delay and a period of 100 in the timer's units.
        TimerRegistry.getInstance().getDefaultGroup().attachRepeating(this.refresher, 0L, 100L);
    }

    @Override
    public void release() {
        if (this.isReleased2()) {
            return;
        }
        // Stops the repeating refresher before the listener list is dropped; after the first call,
        // release does nothing.
        this.refresher.cancelSafely();
        this.listeners.release();
        super.release();
    }

    public void addListener(TableListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(TableListener listener) {
        this.listeners.removeIdentity(listener);
    }

    /**
     * The request methods only forward to the refresher and call no listener themselves;
     * cancelRefresh forwards to requestResize and flushRefresh to requestRepaint.
     */
    public void requestRefresh() {
        this.refresher.requestRebuild();
    }

    public void cancelRefresh() {
        this.refresher.requestResize();
    }

    public void flushRefresh() {
        this.refresher.requestRepaint();
    }

    final void fireSizeChanged() {
        for (int i = 0; i < this.listeners.size(); ++i) {
            TableListener listener = (TableListener)this.listeners.get(i);
            listener.onSizeChanged();
        }

    }

    final void fireStyleChanged() {
        for (int i = 0; i < this.listeners.size(); ++i) {
            TableListener listener = (TableListener)this.listeners.get(i);
            listener.onStyleChanged();
        }

    }

    final void fireRepaint() {
        for (int i = 0; i < this.listeners.size(); ++i) {
            TableListener listener = (TableListener)this.listeners.get(i);
            listener.onRepaint();
        }

    }

    final void fireAnchorChanged() {
        for (int i = 0; i < this.listeners.size(); ++i) {
            TableListener listener = (TableListener)this.listeners.get(i);
            listener.onAnchorChanged();
        }

    }
}
