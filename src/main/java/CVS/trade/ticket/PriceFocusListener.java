package CVS.trade.ticket;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * focus listener that syncs the contract on the ticket when focus is lost.
 */
class PriceFocusListener implements FocusListener {

    /**
     * Losing focus triggers syncInstrument. That call posts itself when made on the event thread.
     * Gaining focus does nothing.
     */
    final TradeTicketPane pane;

    PriceFocusListener(TradeTicketPane pane) {
        this.pane = pane;
    }

    @Override
    public void focusGained(FocusEvent fe) {
    }

    @Override
    public void focusLost(FocusEvent fe) {
        pane.syncInstrument();
    }
}
