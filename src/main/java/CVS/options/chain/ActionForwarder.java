package CVS.options.chain;

import CVS.ComponentsV2.listener.ActionListenerAdapter;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.event.ActionEvent;
import java.util.Objects;

/**
 * Sends both plain string commands and Swing action events to the same PriceTable.handleSortAction,
 * so either source behaves the same.
 */
class ActionForwarder extends ActionListenerAdapter implements StringActionListener {
    final PriceTable handler;

    ActionForwarder(PriceTable handler) {
        this.handler = Objects.requireNonNull(handler);
    }

    @Override
    public void actionPerformed(String command) {
        handler.handleSortAction(command);
    }

    @Override
    public void handleAction(ActionEvent event) {
        handler.handleSortAction(event.getActionCommand());
    }
}
