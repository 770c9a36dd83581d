/*
 * Focus listener, attached by FilterPanel2 to the help button, that asks the panel to recheck the
 * help popup's visibility whenever that button gains or loses focus.
 */
package CVS.filter;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Objects;

class PanelFocusListener implements FocusListener {
    final FilterPanel2 panel;

    PanelFocusListener(FilterPanel2 panel) {
        super();
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void focusGained(FocusEvent event) {
        panel.updateHelpVisibility();
    }

    @Override
    public void focusLost(FocusEvent event) {
        panel.updateHelpVisibility();
    }
}
