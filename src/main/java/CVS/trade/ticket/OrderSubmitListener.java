package CVS.trade.ticket;

import CVS.ComponentsV2.listener.StartStopListener;
import CVS.util.ContextRegistry;

import java.util.Objects;

/**
 * Wires a start event, such as a selection in the contract box, to TradeTicket.placeOrder.
 */
class OrderSubmitListener implements StartStopListener {
    final TradeTicket tradeTicket;

    OrderSubmitListener(TradeTicket tradeTicketParam) {
        Objects.requireNonNull(tradeTicketParam);
        tradeTicket = tradeTicketParam;
    }

    @Override
    public void onStart() {
        // Queued behind the price refresh that a new contract's Enter queues on the default
        // context (TradeTicketPane.refreshPanes), so the order takes that contract's price.
        ContextRegistry.getOrCreateInstance().getDefaultContext().execute(tradeTicket::placeOrder);
    }

    @Override
    public void onStop() {
    }
}
