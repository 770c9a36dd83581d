/*
 * Callbacks a ticket pane makes for account changes, order placement requests and rebuilt tickets.
 */
package CVS.trade.ticket;

import CVS.r.order.MultiLegOrder;
import CVS.orderentry2.AccountDescription;

public interface TicketListener {

    void orderChanged(AccountDescription newSettings);
    void placeOrder();
    void acceptTicket(MultiLegOrder ticket);
}
