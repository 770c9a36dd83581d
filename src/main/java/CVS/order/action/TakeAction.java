/*
 * Records manual fills for a set of orders. One FillInput per order is built, all with the same
 * price and quantity, and TakeOrderTask shows the fill dialog while this thread waits. The details
 * returned are then applied with onTake on the orders manager of the paper or live book chosen by
 * each detail's account mode. The listener gets code 2 with 0.0 when there are no orders or the
 * dialog is not confirmed, and code 1 with 1.0 once the details have been processed.
 */
package CVS.order.action;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.OrdersManager;
import CVS.dom.connection.CVSOrder;
import CVS.orderentry3.FillDetail;
import CVS.orderentry3.FillInput;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.TradingMode;
import CVS.util.ThreadSupport;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

class TakeAction extends OrderAction {
	
	private ObjectListView orders;
	private double fillPrice;
	private int fillQuantity;
	
	/**
	 * Package-private because TakeOrderTask passes it to the fill dialog as the preselected
	 * account.
	 */
	AccountDescription defaultTakeAccount;
	
	public TakeAction(ObjectListView orders, double fillPrice, int fillQuantity,
	        AccountDescription defaultTakeAccount)
	{
		super("TakeAction");
		this.orders = orders;
		this.fillPrice = fillPrice;
		this.fillQuantity = fillQuantity;
		this.defaultTakeAccount = defaultTakeAccount;
	}
	
	@Override
    public Object perform(ResultListener listener) {
        // Without orders, no dialog is shown and the action is reported as refused.
        if( orders == null) {
            if( listener != null )
                listener.onResult( new ActionResult( this, 2, 0.0F, null ) );
            return null;
        }
        // Every order gets the same fillPrice and fillQuantity; the dialog is where they can
        // differ per order.
        ObjectList fillInputs = new ObjectList();
        for( CVSOrder order : (Iterable<CVSOrder>) orders) {
        	FillInput input = new FillInput(order, fillPrice, fillQuantity);
        	fillInputs.add(input);
        }
        
        TakeResult res = new TakeResult();
        // Blocks until the fill dialog closes; success starts false in TakeResult.
        ThreadSupport.invokeAndWait(new TakeOrderTask(this, fillInputs, res));
        if( !res.success ) {
            if( listener != null )
                listener.onResult( new ActionResult( this, 2, 0.0F, null ) );
            
            return null;
        }
        
        // fills the result
        ObjectListView fillDetails = res.positions;
        // Books are looked up once; details whose book is absent are skipped silently, yet the
        // action still reports success.
        Account paperBook = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
        OrdersManager paperMgr = paperBook != null ? paperBook.getOrdersManager() : null;
        Account liveBook = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
        OrdersManager liveMgr = liveBook != null ? liveBook.getOrdersManager() : null;

		for(FillDetail fillDetail : (Iterable<FillDetail>) fillDetails) {
			AccountDescription acct = fillDetail.getAccount();
			// The detail's account decides the book, not the original order, so the dialog can
			// move a fill to another account.
			if (acct.getDescriptor().getOrder() == TradingMode.PAPER) {
				if (paperMgr != null) {
					paperMgr.onTake(acct, fillDetail.getOrder(), fillDetail.getMarketData(), fillDetail.getPrice(),
							fillDetail.getQuantity(), fillDetail.getFillTicket());
				}
			}
			else {
				if (liveMgr != null) {
					liveMgr.onTake(acct, fillDetail.getOrder(), fillDetail.getMarketData(), fillDetail.getPrice(),
							fillDetail.getQuantity(), fillDetail.getFillTicket());
				}
			}
		}
		if (listener != null) {
			ActionResult ar = new ActionResult( this, 1, 1.0F, null );
			listener.onResult(ar);
		}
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
	    
	    buff.append("fillPrice= ");
	    buff.append(fillPrice);
	    buff.append("; ");
	    
	    buff.append("fillQuantity= ");
	    buff.append(fillQuantity);
	    buff.append("; ");
	    
	    buff.append("defaultTakeAccount= ");
	    buff.append(defaultTakeAccount);
	    buff.append("; ");

    	buff.append("]");

    	return buff.toString();
    }
}
