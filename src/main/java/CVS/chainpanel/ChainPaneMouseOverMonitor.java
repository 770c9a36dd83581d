package CVS.chainpanel;

import CVS.ComponentsV2.listener.MouseOverListener;
import CVS.ComponentsV2.hover.MouseOverTracker;

import java.util.Objects;

/**
 * Tracks the pointer over the chain pane and forwards enter and exit as hover changes. It
 * unregisters itself as a listener on release.
 */
class ChainPaneMouseOverMonitor extends MouseOverTracker implements MouseOverListener {

    final MouseOverMonitor monitor;

    public ChainPaneMouseOverMonitor(final MouseOverMonitor monitor, final ChainPane pane) {
        super(pane);
        Objects.requireNonNull(monitor);

        this.monitor = monitor;

        addListener(this);
    }

    @Override
    public void release() {
        if (isReleased2()) return;

        removeListener(this);

        super.release();
    }

    @Override
    public void onEnter() {
        monitor.onHoverEnter();
    }

    @Override
    public void onExit() {
        monitor.onHoverExit();
    }

}
