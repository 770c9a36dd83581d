package CVS.trade.ticket;

import CVS.modules.trading.orderentry.AccountDescription;

/**
 * Callback that receives the account description chosen for the trade ticket.
 */
public interface TradeTicketListener {

    public void handle(AccountDescription desc);
}
