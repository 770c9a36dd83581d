/*
 * Single callback that receives an AccountDescription.
 */
package CVS.trade.ticket;

import CVS.orderentry2.AccountDescription;

public interface TradeTicketListener {

    public void handle(AccountDescription desc);
}
