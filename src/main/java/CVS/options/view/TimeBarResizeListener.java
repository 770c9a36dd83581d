/*
 * Rebuilds the bar's block pixel positions and repaints it when it is resized, moved or shown,
 * because those positions depend on the current width.
 */
package CVS.options.view;

import CVS.ComponentsV2.listener.ComponentListenerAdapter;

import java.awt.event.ComponentEvent;

class TimeBarResizeListener extends ComponentListenerAdapter {
    final TimeBar owner;

    TimeBarResizeListener(TimeBar owner) {
        this.owner = owner;
    }

    public void handleResized(ComponentEvent event) {
        this.refreshBar();
    }

    public void handleMoved(ComponentEvent event) {
        this.refreshBar();
    }

    public void handleShown(ComponentEvent event) {
        this.refreshBar();
    }

    /**
     * All three events share this single path to refresh().
     */
    private void refreshBar() {
        this.owner.refresh();
    }
}
