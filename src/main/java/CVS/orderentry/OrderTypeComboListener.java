/*
 * Carries a pick in the pane's combo into its orderType field and fires the pane's action
 * listeners; boolean and string values are ignored.
 */
package CVS.orderentry;

import CVS.ComponentsV2.listener.ValueListener;
import CVS.accounts.combo.EnumKey;
import CVS.order.OrderType;

class OrderTypeComboListener
	implements ValueListener {
	final OrderTypePane owner;

	OrderTypeComboListener(OrderTypePane parent) {
		this.owner = parent;
	}

	@Override
	public void putObject(String id, Object value) {
		// Picks are dropped while updating is false, that is while RefreshOrderTypesTask refills
		// the items.
		if (id == "Order Type Combo" && value instanceof EnumKey &&
			this.owner.updating) {
			EnumKey key = (EnumKey) value;

			this.owner.orderType = (OrderType) key.getValue();
			this.owner.fireActionPerformed();
		}
	}

	@Override
	public void putBoolean(String id, boolean value) {
	}

	@Override
	public void putString(String id, String value) {
	}

}
