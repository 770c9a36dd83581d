package CVS.trade.ticket;

import CVS.ComponentsV2.listener.StartStopListener;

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
        tradeTicket.placeOrder();
    }

    @Override
    public void onStop() {
    }
}
