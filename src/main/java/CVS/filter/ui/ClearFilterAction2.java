/*
 * Swing action bound to a text filter panel: when fired, it clears that panel's model filter and
 * then hides the popup that encloses it.
 */
package CVS.filter.ui;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class ClearFilterAction2 extends AbstractAction {

    final TextFilterPanel panel;

    ClearFilterAction2(TextFilterPanel panel) {
        this.panel = Objects.requireNonNull(panel);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.model.clearFilter();
        panel.hidePopup();
    }
}
