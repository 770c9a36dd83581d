/*
 * Relays every string action it receives unchanged to the panel's handleAction, letting the panel
 * act as a StringActionListener.
 */
package CVS.orderentry4;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class ActionForwarder implements StringActionListener {

    final OrderEntryPanel3 panel;

    ActionForwarder(OrderEntryPanel3 orderentrypanel3) {
        panel = Objects.requireNonNull(orderentrypanel3);
    }

    @Override
    public void actionPerformed(String action) {
        panel.handleAction(action);
    }
}
