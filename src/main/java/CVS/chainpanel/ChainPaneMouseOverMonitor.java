/*
 * Turns pointer enter and exit on a ChainPane into hover calls on a MouseOverMonitor, registering
 * itself as its own listener when built and removing itself on release.
 */
package CVS.chainpanel;

import CVS.ComponentsV2.listener.MouseOverListener;

import java.util.Objects;

class ChainPaneMouseOverMonitor extends CVS.ComponentsV2.listener.MouseOverMonitor implements MouseOverListener {

    final MouseOverMonitor monitor;

    public ChainPaneMouseOverMonitor(final MouseOverMonitor monitor, final ChainPane pane) {
        super(pane);
        Objects.requireNonNull(monitor);

        this.monitor = monitor;

        addListener(this);
    }

    @Override
    public void release() {
        // A second release returns here, so the listener is removed only once.
        if (isReleased2()) return;

        removeListener(this);

        super.release();
    }

    @Override
    public void onEntered() {
        monitor.onHoverEnter();
    }

    @Override
    public void onExited() {
        monitor.onHoverExit();
    }

}
