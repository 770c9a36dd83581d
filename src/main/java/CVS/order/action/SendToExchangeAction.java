/*
 * Lets the user choose among the given orders, then calls deleteOrder for each chosen order on the
 * orders manager of the matching book. An account whose mode is PAPER uses the paper book, and any
 * other mode uses the live book. The listener gets code 1 with 1.0 when at least one order was
 * chosen, even if a book is missing, and code 2 with 0.0 when the choice is null or empty.
 */
package CVS.order.action;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.orderentry2.OrdersManager;
import CVS.dom.connection.CVSOrder;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.order.TradingMode;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

/**
 * Hands the chosen orders to the orders manager of their paper or live book.
 */
class SendToExchangeAction extends OrderAction
{
    private ObjectListView orders;

    public SendToExchangeAction(ObjectListView orders)
    {
        super("SendToExchange");
        this.orders = orders;
    }

    @Override
    public Object perform(ResultListener listener) {
        String msgTitle = Messages.getMessage( "OrderEntry", "Send To Exchange" );
        String msgTxt = "Choose orders to send to exchange";

        // The title is localized but the prompt text is fixed; the method may return null, which
        // counts as nothing chosen.
        ObjectListView sendOrders = OrderUtils.chooseAccountOrders(orders, msgTitle, msgTxt);

        if( sendOrders != null && sendOrders.size() != 0 )
        {
	        // Both books are looked up once before the loop. An order whose book is absent is
	        // skipped without notice.
	        Account paperBook = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
	        OrdersManager paperMgr = paperBook != null ? paperBook.getOrdersManager() : null;
	        Account liveBook = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
	        OrdersManager liveMgr = liveBook != null ? liveBook.getOrdersManager() : null;

			for(int i=0; i<sendOrders.size(); i++) {
				CVSOrder o = (CVSOrder)sendOrders.get(i);
				if (o.getAccount().getOrder() == TradingMode.PAPER) {
					if (paperMgr != null) {
						paperMgr.deleteOrder(o);
					}
				}
				else {
					if (liveMgr != null) {
						liveMgr.deleteOrder(o);
					}
				}
			}
            if (listener != null) {
                ActionResult ar = new ActionResult( this, 1, 1.0F, null );
                listener.onResult(ar);
            }
            return null;
        }
        if (listener != null)
            listener.onResult( new ActionResult( this, 2, 0.0F, null ) );
        return null;
    }

    @Override
    public String toString() {
        StringBuffer buff = new StringBuffer();

        buff.append(getName()).append("[");
        buff.append("actionNr= ");
        buff.append(getActionId());
        buff.append("; ");

        buff.append("orders= ");
        buff.append(orders);
        buff.append("; ");

        buff.append("]");

        return buff.toString();
    }

}
