/*
 * Selects the given order type, wrapped in a new EnumKey, in the pane's combo;
 * OrderTypePane.setOrderType queues it on the Swing thread.
 */
package CVS.orderentry;

import CVS.accounts.combo.EnumKey;
import CVS.order.OrderType;
import CVS.util.RunnableTask;

class SelectOrderTypeTask
	extends RunnableTask {
	final OrderType orderType;
	final OrderTypePane owner;

	SelectOrderTypeTask(OrderTypePane parent, OrderType type) {
		super();
		this.orderType = type;
		this.owner = parent;
	}

	@Override
	public void execute() {
		owner.typeCombo.setSelectedItem(new EnumKey(orderType));
	}

}
