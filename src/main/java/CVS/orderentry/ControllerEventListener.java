package CVS.orderentry;

import CVS.events.NoOpParkCareListener;
import CVS.order.TradingMode;

import java.util.Objects;

/**
 * Order entry events for the controller: when the account list of a trading mode changes, the
 * controller checks that its account for that mode is still loaded.
 */
class ControllerEventListener extends NoOpParkCareListener {

	final OrderEntryController controller;

	ControllerEventListener(OrderEntryController controller) {
		this.controller = Objects.requireNonNull(controller);
	}

	@Override
	public void fireAccountListChanged(TradingMode mode) {
		controller.validateAccount(mode);
	}
}
