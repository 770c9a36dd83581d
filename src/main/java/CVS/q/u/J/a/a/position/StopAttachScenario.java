/*
 * Runs a basic check of attaching an exit contingency to a SELL stop order that has been partially
 * filled and then re-priced. The execute method resolves the contract, takes a price snapshot,
 * then places, fills and replaces the order before attaching and verifying. Each inherited helper
 * receives the previous step's returned order. Any null or false result ends the run without
 * calling succeed.
 */
package CVS.q.u.J.a.a.position;

import CVS.contingency.OrderContingency;
import CVS.order.algo.ProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;

/**
 * Scenario STOP - B
 * 
 * <ol>
 * <li>Order: Sell 20 @BID - 50 ticks STOP</li>
 * <li>Fill: +2</li>
 * <li>Replace: @BID - 60 ticks</li>
 * <li>Attach: @BID - 100 ticks</li>
 * <li>Verify: Buy 0 unplaced</li>
 * <li>Verify: Buy 18 placed</li>
 * <li>Verify: Entry 0 filled</li>
 * <li>Verify: Exit 0 filled</li>
 * </ol>
 */
public class StopAttachScenario extends ProfitableExitScenario {

	/**
	 * The title goes to the superclass, and the appended lines repeat the Javadoc steps in the
	 * same order.
	 */
	public StopAttachScenario() {
		super(
				"STOP - B - attach to replaced partial filled order");
	    appendLog("Order: Sell 20 @BID - 50 ticks STOP");
	    appendLog("Fill: +2");
	    appendLog("Replace: @BID - 60 ticks");
	    appendLog("Attach: @BID - 100 ticks");
	    appendLog("Verify: Buy 0 unplaced");
	    appendLog("Verify: Buy 18 placed");
	    appendLog("Verify: Entry 0 filled");
	    appendLog("Verify: Exit 0 filled");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {
		// The registry's primary contract takes precedence; this name is used only when getPrimary
		// returns null.
		String contractName = "ECL1-";
		final Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null) {
			contractName = primary.getName();
		}

		final Side side = Side.SELL;
		final int qty = 20;
		final int fillQty = 2;
		final int stopTicks = 50;
		final int replaceTicks = 60;
		final int attachTicks = 100;

		// 18 is the 20-lot order less the 2 lots filled before the attach. Entry and exit are
		// expected at 0 even though those 2 lots already filled.
		final int buyPlaced_1 = 18;
		final int entryFilled_1 = 0;
		final int exitFilled_1 = 0;

		final int buyPlaced_2 = 18;
		final int buyUnplaced_1 = 0;

		if (loadAccount(controller, logger) == null) {
			return;
		}

		final Contract contract = loadContract(contractName, controller, logger);
		if (contract == null) {
			return;
		}

		final PriceSnapshot snapshot = loadRange(side, contract, controller,
				logger);
		if (snapshot == null) {
			return;
		}

		// With side fixed to SELL, the stop is bid minus 50 ticks. For example, bid 80.00 and tick
		// 0.01 give 80.00 - 0.50 = 79.50.
		final CVSOrder orw_order = placeOrder(side, qty, contract, (side == Side.BUY) ? snapshot.getDisplayAsk()
				+ contract.getTickSize() * stopTicks : snapshot
				.getDisplayBid()
				- contract.getTickSize() * stopTicks, OrderType.STOP, controller,
				logger);
		if (orw_order == null) {
			return;
		}

		final CVSOrder orw_order_2 = fillOrder(orw_order, fillQty, controller,
				logger);
		if (orw_order_2 == null) {
			return;
		}

		// The replace acts on the order returned by the fill and moves the price to bid minus 60
		// ticks, 79.40 in the example.
		final CVSOrder orw_order2 = replaceOrderPrice(orw_order_2, (side == Side.BUY) ? snapshot
				.getDisplayAsk()
				+ contract.getTickSize() * replaceTicks
				: snapshot.getDisplayBid()
						- contract.getTickSize() * replaceTicks, controller,
				logger);
		if (orw_order2 == null) {
			return;
		}

		// The descriptor targets the replaced order at bid minus 100 ticks, 79.00 in the example.
		final ProfitableExit descriptor = createStandardDescriptor(orw_order2,
				(side == Side.BUY) ? snapshot.getDisplayAsk()
						+ contract.getTickSize() * attachTicks
						: snapshot.getDisplayBid()
								- contract.getTickSize() * attachTicks);
		if (descriptor == null) {
			return;
		}

		final OrderContingency contingency = attachContingency(descriptor,
				orw_order2, controller, logger);
		if (contingency == null) {
			return;
		}

		if (!verifyEntryAndExit(contingency, buyPlaced_1, entryFilled_1,
				exitFilled_1, buyPlaced_2, buyUnplaced_1, controller, logger)) {
			return;
		}

	    succeed("passed");
	}

}
