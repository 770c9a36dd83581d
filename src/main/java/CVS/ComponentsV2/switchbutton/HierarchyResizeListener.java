/*
 * Recomputes the switch geometry and repaints whenever an ancestor is resized, since updateSizes
 * centers the hit, track and knob bounds vertically in the current component height.
 */
package CVS.ComponentsV2.switchbutton;

import java.awt.event.HierarchyBoundsAdapter;
import java.awt.event.HierarchyEvent;
import java.util.Objects;

class HierarchyResizeListener extends HierarchyBoundsAdapter {

    final SwitchUI ui;

    HierarchyResizeListener(SwitchUI ui) {
        super();
        Objects.requireNonNull(ui);
        this.ui=ui;
    }

    @Override
    public void ancestorResized(HierarchyEvent e) {
        ui.updateSizes(ui.switchButton.getFont());
        ui.switchButton.repaint();
    }
}
