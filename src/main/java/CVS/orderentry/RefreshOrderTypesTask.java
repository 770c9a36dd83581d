/*
 * Rebuilds the pane's combo from the settings' order types, keeping those available for the
 * account, execution type and trading mode captured when the task was made, then reselects the
 * pane's current type.
 */
package CVS.orderentry;

import CVS.orderentry2.AccountDescription;
import CVS.accounts.combo.EnumKey;
import CVS.order.OrderType;
import CVS.order.TradeType;
import CVS.order.TradingMode;
import CVS.util.RunnableTask;

class RefreshOrderTypesTask
	extends RunnableTask {
	final OrderTypePane owner;
	final OrderTypeSettings settings;
	final AccountDescription selection;
	final TradeType execType;
	final TradingMode tradingMode;

	RefreshOrderTypesTask(OrderTypePane parent,
			OrderTypeSettings settings,
			AccountDescription selection,
			TradeType execType,
			TradingMode tradingMode) {
		this.settings = settings;
		this.selection = selection;
		this.execType = execType;
		this.tradingMode = tradingMode;
		this.owner = parent;
	}

	@Override
	public void execute() {
		// Turning updating off first keeps the removals and additions from reaching
		// OrderTypeComboListener as user picks.
		owner.updating = false;
		owner.typeCombo.removeAllItems();

		for (OrderType type : (Iterable<OrderType>) settings.getOrderTypes()) {
			if (owner.isAvailable(type, selection, execType, tradingMode)) {
				owner.typeCombo.addItem(new EnumKey(type));
			}
		}
		owner.updating = true;

		// setOrderType ignores a type that is not available, so reselection happens only for a
		// type still allowed.
		owner.setOrderType(owner.orderType);
	}
}
