/*
 * Callback that ModePane uses to report a newly chosen buy or sell side.
 */
package CVS.trade.ticket;

import CVS.order.Side;

public interface TradeTicketSideListener
{
	public void sideChanged(Side side);
}
