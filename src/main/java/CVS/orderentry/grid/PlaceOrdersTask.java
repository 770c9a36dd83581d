package CVS.orderentry.grid;

import CVS.collections.ObjectList;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Places the grid's orders from the "OrdersGrid" context, off the event thread.
 */
class PlaceOrdersTask extends RunnableTask {

	final GridDataModel controller;
	final ObjectList orders;

	PlaceOrdersTask(GridDataModel controller, ObjectList orders) {
		this.controller = Objects.requireNonNull(controller);
		this.orders = orders;
	}

	@Override
	public void execute() {
		controller.placeOrders(orders);
	}
}
