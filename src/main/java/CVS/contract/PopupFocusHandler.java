/*
 * Focus listener on the completion list that shares selectedIndex with SymbolCompletion. Gaining
 * focus reapplies that index to the list. Losing focus clears it to -1 and requests that the popup
 * be hidden.
 */
package CVS.contract;

import CVS.ComponentsV2.listener.FocusListenerAdapter;

import java.awt.event.FocusEvent;
import java.util.Objects;

class PopupFocusHandler
        extends FocusListenerAdapter {
    final SymbolCompletion owner;

    PopupFocusHandler(SymbolCompletion owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public void handleFocusGained(FocusEvent e) {
        owner.list.setSelectedIndex(owner.selectedIndex);
    }

    @Override
    public void handleFocusLost(FocusEvent e) {
        owner.selectedIndex = -1;
        owner.requestHide();
    }
}
