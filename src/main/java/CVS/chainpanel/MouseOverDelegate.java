/*
 * Pad listener added to each dropdown button: pointer enter and exit over a pad become focus gain
 * and loss on the monitor, while pad shown and hidden are ignored.
 */
package CVS.chainpanel;

import CVS.LifecycleObject;
import CVS.chainpanel.model.ButtonPadListener;

import java.util.Objects;

class MouseOverDelegate extends LifecycleObject implements ButtonPadListener {

    final MouseOverMonitor monitor;

    public MouseOverDelegate(final MouseOverMonitor monitor) {
        super();
        Objects.requireNonNull(monitor);
        this.monitor = monitor;
    }

    @Override
    public void release() {

        super.release();
    }

    @Override
    public void onPadShown() {
    }

    @Override
    public void onPadHidden() {
    }

    @Override
    public void onPadMouseEntered() {
        monitor.onFocusGain();
    }

    @Override
    public void onPadMouseExited() {
        monitor.onFocusLoss();
    }
}
