/*
 * Task run on the group's schedule context that builds an order request from the group's slave
 * view at run time and passes it to the group loader.
 */
package CVS.M.linked;

import CVS.util.RunnableTask;
import CVS.workspace.ObservableBase;
import CVS.workspace.PlaceOrderRequest;

/* Schedule order replication from master to slave windows */
class OrderScheduleTask 
	extends RunnableTask {
	
	final ObservableBase frame;
	final PlaceOrderRequest order;
	final LinkedFrameGroup group;
	
	
	OrderScheduleTask(LinkedFrameGroup group, ObservableBase frame, PlaceOrderRequest order) {
		super();
		
		this.frame = frame;
		this.order = order;
		
		this.group = group;		
		}

	
	@Override
	protected void execute() {
		OrderRequest orderRequest = new OrderRequest(frame, group.slaves.getView(), order);
		group.loader.loadOrder(orderRequest);
		}
	}
