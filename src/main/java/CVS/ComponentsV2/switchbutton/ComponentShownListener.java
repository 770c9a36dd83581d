/*
 * Recomputes the switch geometry from the button's current font and repaints when the button is
 * shown, because the vertical positions depend on the component height.
 */
package CVS.ComponentsV2.switchbutton;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

class ComponentShownListener extends ComponentAdapter {
    final SwitchUI ui;

    ComponentShownListener( SwitchUI ui) {
        super();
        Objects.requireNonNull(ui);
        this.ui=ui;
    }

    @Override
    public void componentShown(ComponentEvent e) {
        ui.updateSizes(ui.switchButton.getFont());
        ui.switchButton.repaint();
    }
}
