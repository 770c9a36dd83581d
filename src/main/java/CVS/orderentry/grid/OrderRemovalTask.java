/*
 * Executable that, when run, passes its stored ticket-account pair to the controller's placeOrder.
 * The pair may be null, but the controller may not.
 */
package CVS.orderentry.grid;

import CVS.q.u.orderresults.TicketAccountPair;
import CVS.util.Executable;

import java.util.Objects;

class OrderRemovalTask implements Executable {

	TicketAccountPair order;
	final GridDataModel controller;
	
	public OrderRemovalTask(GridDataModel controller,TicketAccountPair order) {
		super();
		this.controller= Objects.requireNonNull(controller);
		this.order= order;		
	}

	@Override
	public void execute() {
		controller.placeOrder(order);	
		
	}	
}
