/*
 * Holds one leg's settings in mutable package-private fields; buildOrderParams copies them into
 * indexed descriptor fields, and scenarios read them back directly.
 */
package app.iceberg.scenarios;

import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

class LegSpec {

	Contract instrument;
	Side side;
	AccountDescription account;
	int quantity;
	int incrementQuantity;
	int minimumQuantity;
	int offset;
	OrderType orderType;
	/**
	 * Written to the leg's BID_ASK_LAST field.
	 */
	String tag;

	LegSpec(SpreadLeggerScenario scenario, Contract instrument, Side side, AccountDescription account, int quantity, int incrementQuantity, int minimumQuantity, int offset, OrderType orderType, String tag) {
		// The scenario is only null-checked and is never stored.
		Objects.requireNonNull(scenario);
		this.instrument = instrument;
		this.side = side;
		this.account = account;
		this.quantity = quantity;
		this.incrementQuantity = incrementQuantity;
		this.minimumQuantity = minimumQuantity;
		this.offset = offset;
		this.orderType = orderType;
		this.tag = tag;
	}

}
