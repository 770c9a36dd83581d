/*
 * Lets price selectors treat a TradeTicketPane as a TicketHandle. Reading builds a fresh ticket
 * from the pane, writing pushes the ticket's side, quantity, contract, price and stop price back
 * through setData, and submit asks the pane's listener to place the order.
 */
package CVS.trade.ticket;

import CVS.r.order.MultiLegOrder;
import CVS.priceselector.TicketHandle;
import CVS.util.ErrorReporter;

class TicketAdapter implements TicketHandle {

    final TradeTicketPane pane;

    TicketAdapter(TradeTicketPane pane) {
        this.pane = pane;
    }

    @Override
    public MultiLegOrder getTicket() {
        return pane.createTicket();
    }

    @Override
    public void setTicket(MultiLegOrder ticket) {
        // Any failure, including a null ticket, is reported here and not thrown.
        try {
            pane.setData(
                ticket.getCurrentLegInstrument(),
                ticket.getCurrentLegQuantity(),
                ticket.getCurrentLegSecurity(),
                ticket.getPrice(),
                ticket.getStopPrice());
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "TT - set ticket");
        }
    }

    @Override
    public void submit() {
        pane.requestPlaceOrder();
    }
}
