/*
 * Forwards each mouse click on the owning OrderSymbolIcon to its fireAction, which notifies the
 * icon's listeners; a null icon throws at construction.
 */
package CVS.trade.ticket;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class OrderSymbolMouseListener extends MouseListenerAdapter {
    final OrderSymbolIcon icon;
    
    OrderSymbolMouseListener(OrderSymbolIcon icon) {
        super();
        this.icon = Objects.requireNonNull(icon);
    }
    
    @Override // MouseListenerAdapter
    public void handleClicked(MouseEvent event) {
        icon.fireAction();
    }
}
