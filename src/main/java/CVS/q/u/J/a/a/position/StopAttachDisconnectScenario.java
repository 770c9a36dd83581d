/*
 * Drives a SELL stop order through a partial fill, a price replace and an exit attachment. After
 * that it fills the order further and fills the placed exit order while the controller is
 * disconnected, then reconnects and checks that the contingency's counts account for both fills.
 * The execute method chains inherited helpers, and each one receives the order or contingency the
 * previous step returned. Any null or false result ends the run early without succeed. Between
 * disconnect and reconnect, every early exit first calls reconnect.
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
 * Scenario STOP - F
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
 * <li>Fill Order: +3</li>
 * <li>Verify: Buy 0 unplaced</li>
 * <li>Verify: Buy 18 placed</li>
 * <li>Verify: Entry 3 filled</li>
 * <li>Verify: Exit 0 filled</li>
 * <li>Disconnect</li>
 * <li>Fill Order: +1</li>
 * <li>Fill Placed: +3</li>
 * <li>Reconnect</li>
 * <li>Verify: Buy 0 unplaced</li>
 * <li>Verify: Buy 15 placed</li>
 * <li>Verify: Entry 4 filled</li>
 * <li>Verify: Exit 3 filled</li>
 * <li>Fill Order: +2</li>
 * <li>Verify: Buy 0 unplaced</li>
 * <li>Verify: Buy 15 placed</li>
 * <li>Verify: Entry 6 filled</li>
 * <li>Verify: Exit 3 filled</li>
 * </ol>
 */
public class StopAttachDisconnectScenario extends ProfitableExitScenario {

	/**
	 * The title goes to the superclass, and the appended lines repeat the Javadoc steps in the
	 * same order.
	 */
	public StopAttachDisconnectScenario() {
		super(
				"STOP - F - attach to replaced partial filled order, then fill order, disconnect, fill order, fill placed, reconnect, fill order");
		appendLog("Order: Sell 20 @BID - 50 ticks STOP");
		appendLog("Fill: +2");
		appendLog("Replace: @BID - 60 ticks");
		appendLog("Attach: @BID - 100 ticks");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 18 placed");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Fill Order: +3");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 18 placed");
		appendLog("Verify: Entry 3 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Disconnect");
		appendLog("Fill Order: +1");
		appendLog("Fill Placed: +3");
		appendLog("Reconnect");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 15 placed");
		appendLog("Verify: Entry 4 filled");
		appendLog("Verify: Exit 3 filled");
		appendLog("Fill Order: +2");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 15 placed");
		appendLog("Verify: Entry 6 filled");
		appendLog("Verify: Exit 3 filled");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {
		// The registry's primary contract overrides this name; the fallback is used only when
		// getPrimary returns null.
		String contractName = "ECL1-";
		final Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null) {
			contractName = primary.getName();
		}

		final Side side = Side.SELL;
		final int qty = 20;
		final int fillQty = 2;
		final int orderFill1 = 3;
		final int orderFill2 = 1;
		final int placedFill1 = 3;
		final int orderFill3 = 2;
		final int stopTicks = 50;
		final int replaceTicks = 60;
		final int attachTicks = 100;

		// Each verify call takes a placed count, an entry-filled count, an exit-filled count, a
		// second placed count and an unplaced count, in that order. 18 is 20 less the 2 lots
		// filled before the attach.
		final int buyPlaced_1 = 18;
		final int entryFilled_1 = 0;
		final int exitFilled_1 = 0;

		final int buyPlaced_2 = 18;
		final int buyUnplaced_1 = 0;

		final int buyPlaced_3 = 18;
		final int entryFilled_2 = 3;
		final int exitFilled_2 = 0;

		final int buyPlaced_4 = 18;
		final int buyUnplaced_2 = 0;

		// Expected after reconnect: entry 4 is 3 plus the 1 lot filled while disconnected, exit 3
		// comes from the placed fill, and the second placed count 15 is 18 - 3. The first placed
		// count stays 18.
		final int buyPlaced_5 = 18;
		final int entryFilled_3 = 4;
		final int exitFilled_3 = 3;
		final int buyPlaced_6 = 15;
		final int buyUnplaced_3 = 0;

		// Entry rises from 4 to 6 after the final 2-lot fill. Exit and both placed counts are
		// unchanged from the previous check.
		final int buyPlaced_7 = 18;
		final int entryFilled_4 = 6;
		final int exitFilled_4 = 3;
		final int buyPlaced_8 = 15;
		final int buyUnplaced_4 = 0;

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

		// With side fixed to SELL, the stop is bid minus 50 ticks. For example, bid 80.00 with
		// tick 0.01 gives 79.50; the replace and attach prices below are 79.40 and 79.00.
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

		final CVSOrder orw_order2 = replaceOrderPrice(orw_order_2, (side == Side.BUY) ? snapshot
				.getDisplayAsk()
				+ contract.getTickSize() * replaceTicks
				: snapshot.getDisplayBid()
						- contract.getTickSize() * replaceTicks, controller,
				logger);
		if (orw_order2 == null) {
			return;
		}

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

		// The fill targets orw_order2, the order the contingency was attached to. Later entry
		// fills use the order returned by the preceding fill.
		final CVSOrder orw_order_3 = fillOrder(orw_order2, orderFill1,
				controller, logger);
		if (orw_order_3 == null) {
			return;
		}
		// The pause separates the fill from the verification that reads its effect.
		pause();

		if (!verifyEntryAndExit(contingency, buyPlaced_3, entryFilled_2,
				exitFilled_2, buyPlaced_4, buyUnplaced_2, controller, logger)) {
			return;
		}

		// The order returned here is later passed to replaceTopOrder and filled as the "Fill
		// Placed" step.
		CVSOrder orw_order_4 = waitForFirstOrder(contingency, controller,
				logger);
		if (orw_order_4 == null) {
			return;
		}

		// From this point until the reconnect at the end of the disconnected block, each failed
		// step calls reconnect before returning, so the run does not end while disconnected. The
		// reconnect result is ignored on those paths.
		if (!disconnect(controller, logger)) {
			return;
		}
		pause();

		// This fill of 1 lot happens while disconnected, and the verification after reconnect
		// expects it in the entry count (3 + 1 = 4).
		final CVSOrder orw_order_5 = fillOrder(orw_order_3, orderFill2,
				controller, logger);
		if (orw_order_5 == null) {
			reconnect(controller, logger);
			return;
		}

		pause();

		// The placed order is passed through replaceTopOrder first, and the order it returns is
		// the one that receives the 3-lot fill.
		CVSOrder orw_order_6 = replaceTopOrder(orw_order_4, controller, logger);
		if (orw_order_6 == null) {
			reconnect(controller, logger);
			return;
		}

		final CVSOrder orw_order_7 = fillOrder(orw_order_6, placedFill1,
				controller, logger);
		if (orw_order_7 == null) {
			reconnect(controller, logger);
			return;
		}
		pause();

		// Once reconnected, later failures return without any further connection call.
		if (!reconnect(controller, logger)) {
			return;
		}

		if (!verifyEntryAndExit(contingency, buyPlaced_5, entryFilled_3,
				exitFilled_3, buyPlaced_6, buyUnplaced_3, controller, logger)) {
			return;
		}

		// The fill chains from orw_order_5, the order returned by the fill made while
		// disconnected.
		final CVSOrder orw_order_8 = fillOrder(orw_order_5, orderFill3,
				controller, logger);
		if (orw_order_8 == null) {
			return;
		}
		pause();

		if (!verifyEntryAndExit(contingency, buyPlaced_7, entryFilled_4,
				exitFilled_4, buyPlaced_8, buyUnplaced_4, controller, logger)) {
			return;
		}


	    succeed("passed");
	}

}
