/*
 * Carries a ResultListener back into TradeTicketPlacer.placeOrder from doWork, whose thread check
 * sends the call straight on to the checked placement when off the event thread.
 */
package CVS.trade.ticket;

import CVS.util.WorkerThread;
import CVS.action.ResultListener;

class PlaceOrderWorker extends WorkerThread
{
	final ResultListener request;
	final TradeTicketPlacer owner;
	
	
	PlaceOrderWorker(TradeTicketPlacer owner, String name, ResultListener request)
	{
		super(name);
		
		this.request = request;
		this.owner = owner;
	}
	
	@Override
	protected void doWork()
	{
		this.owner.placeOrder(this.request);
	}	
}
