/*
 * Bound to Escape by the search panel, this action clears the shared filter model and closes the
 * enclosing popup. It leaves the search text and the other sections' widgets as they are.
 */
package CVS.G.f.b.b.exchange;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class ClearAction extends AbstractAction {
    final SearchPanel panel;

    ClearAction(final SearchPanel panel) {
        super();
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.model.clearFilter();
        panel.hidePopup();
    }
}
