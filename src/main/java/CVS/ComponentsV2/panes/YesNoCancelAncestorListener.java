/*
 * Restores keyboard focus to the pane's selected button each time an ancestor is added.
 */
package CVS.ComponentsV2.panes;

import CVS.ComponentsV2.listener.AncestorListenerAdapter;
import CVS.i18n.Messages;

import java.util.Objects;

import javax.swing.event.AncestorEvent;

class YesNoCancelAncestorListener extends AncestorListenerAdapter {
    final YesNoCancelPane pane;

    YesNoCancelAncestorListener(YesNoCancelPane pane) {
        super();
        Objects.requireNonNull(pane);
        this.pane = pane;
    }

    /**
     * When the selection equals the General "Apply Blank" message, "No" is focused first; any
     * non-null selection is then focused, so it gets the final request.
     */
    @Override
    public void handleAdded(AncestorEvent event) {
        if (Objects.equals(pane.selectedAction, Messages.getMessage("General", "Apply Blank"))) {
            pane.requestControlFocus("No");
        }
        if (pane.selectedAction != null) {
            pane.requestControlFocus(pane.selectedAction);
        }
    }
}
