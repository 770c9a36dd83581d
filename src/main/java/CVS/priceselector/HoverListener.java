/*
 * Relays mouse-over events from the monitored chart component to the controller, which records its
 * hover flag and, on exit, schedules the idle check that may hide the popup.
 */
package CVS.priceselector;

import CVS.ComponentsV2.listener.MouseOverListener;

import java.util.Objects;

class HoverListener implements MouseOverListener {
    final PriceSelectorController controller;

    HoverListener(PriceSelectorController controller) {
        Objects.requireNonNull(controller);
        this.controller = controller;
    }

    @Override
    public void onEntered() {
        this.controller.onChartEntered();
    }

    @Override
    public void onExited() {
        this.controller.onChartExited();
    }
}
