/*
 * Passes resize events from the host component to the toolbar view.
 */
package CVS.charts.toolbar;

import CVS.ComponentsV2.listener.ComponentListenerAdapter;

import java.awt.Rectangle;
import java.awt.event.ComponentEvent;

class ToolbarBoundsListener extends ComponentListenerAdapter {
    final ChartToolbarController controller;

    ToolbarBoundsListener(ChartToolbarController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void handleResized(ComponentEvent e) {
        final Rectangle r = e.getComponent().getBounds();
        // getBounds gives the component's rectangle in its parent's coordinates, and the view lays
        // itself out from that rectangle.
        controller.view.refreshLayout(r);
    }
}
