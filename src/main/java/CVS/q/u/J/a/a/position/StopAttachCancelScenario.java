/*
 * Runs a scripted check in which a partially filled SELL stop order has its price replaced, gets
 * an exit descriptor attached, has its contingency counts verified, and is then cancelled, with
 * the contingency expected to reach DELETED. The execute method calls inherited helpers in a fixed
 * order. Each helper takes the order or contingency that the previous step returned. A null or
 * false result returns at once without calling succeed, so "passed" is reported only when every
 * step clears.
 */
package CVS.q.u.J.a.a.position;

import CVS.contingency.OrderState2;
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
 * Scenario STOP - C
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
 * <li>Cancel</li>
 * <li>Verify: DELETED</li>
 * </ol>
 */
public class StopAttachCancelScenario extends ProfitableExitScenario {

	/**
	 * The title goes to the superclass, and the appended lines repeat the Javadoc steps in the
	 * same order.
	 */
	public StopAttachCancelScenario() {
		super(
				"STOP - C - attach to replaced partial filled order, then cancel order");
		appendLog("Order: Sell 20 @BID - 50 ticks STOP");
		appendLog("Fill: +2");
		appendLog("Replace: @BID - 60 ticks");
		appendLog("Attach: @BID - 100 ticks");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 18 placed");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Cancel");
		appendLog("Verify: DELETED");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {
		// The registry's primary contract takes precedence; this fallback name is used only when
		// getPrimary returns null.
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

        // 18 is the 20-lot order less the 2 lots filled before the attach. The expected entry
        // count is 0 even though those 2 lots already filled.
        final int buyPlaced_1 = 18;
	    final int entryFilled_1 = 0;
	    final int exitFilled_1 = 0;

        final int buyPlaced_2 = 18;
	    final int buyUnplaced_1 = 0;
	    
		// The account result is only checked for null and is not kept.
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

		// Because side is fixed to SELL, the stop price comes from the bid branch. For example,
		// bid 80.00 with tick 0.01 gives 80.00 - 50 × 0.01 = 79.50.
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
		// ticks, which is 79.40 in the same example.
		final CVSOrder orw_order2 = replaceOrderPrice(orw_order_2, (side == Side.BUY) ? snapshot
				.getDisplayAsk()
				+ contract.getTickSize() * replaceTicks
				: snapshot.getDisplayBid()
						- contract.getTickSize() * replaceTicks, controller,
				logger);
		if (orw_order2 == null) {
			return;
		}

		// The descriptor is built for the replaced order at bid minus 100 ticks, which is 79.00 in
		// the example. A null descriptor stops the run before anything is attached.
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

		// The cancel targets the replaced order that the contingency was attached to. DELETED is
		// then checked on the contingency, not on the order.
		if (!cancelOrder(orw_order2, controller, logger)) {
			return;
		}

		if (!verifyStatus(contingency, OrderState2.DELETED, controller, logger)) {
			return;
		}

	    succeed("passed");
	}

}
