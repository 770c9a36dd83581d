/*
 * Hides the completion popup of a SymbolTextField2 when the field loses focus. On Mac it hides
 * when the popup is showing and the completer is not active, without checking where focus went. On
 * other platforms it hides unless focus moved into the popup's list, so moving focus to the list
 * keeps the popup open.
 */
package CVS.contract;

import CVS.OperatingSystem;
import CVS.ComponentsV2.listener.FocusListenerAdapter;

import java.awt.event.FocusEvent;
import java.util.Objects;

class FocusLossHandler
        extends FocusListenerAdapter {
    final SymbolTextField2 owner;

    FocusLossHandler(SymbolTextField2 owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void handleFocusLost(FocusEvent e) {
        if (OperatingSystem.detect() == OperatingSystem.MAC) {
            if ( (owner.completer.isPopupShowing()) &&
                (! (owner.completer.isActive()))) {
                owner.completer.requestHide();
            }
        } else if (e.getOppositeComponent() !=
                   owner.completer.getListComponent()) {
            if (owner.completer.isPopupShowing()) {
                owner.completer.requestHide();
            }
        }
    }
}
