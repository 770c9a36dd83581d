/*
 * Checks that an exit contingency attached to a re-priced, partially filled SELL stop order tracks
 * alternating fills. The entry order and the contingency's placed orders each receive two fills,
 * and the counts are verified after every fill. The execute method chains inherited helpers in a
 * fixed order, passing each returned order or contingency forward. A null result, a false
 * verification or a fill-count mismatch ends the run without calling succeed.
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
 * Scenario STOP - D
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
 * <li>Fill Placed: +2</li>
 * <li>Verify: Buy 0 unplaced</li>
 * <li>Verify: Buy 16 placed</li>
 * <li>Verify: Entry 3 filled</li>
 * <li>Verify: Exit 2 filled</li>
 * <li>Fill Order: +2</li>
 * <li>Verify: Buy 0 unplaced</li>
 * <li>Verify: Buy 16 placed</li>
 * <li>Verify: Entry 5 filled</li>
 * <li>Verify: Exit 2 filled</li>
 * <li>Fill Placed: +3</li>
 * <li>Verify: Buy 0 unplaced</li>
 * <li>Verify: Buy 13 placed</li>
 * <li>Verify: Entry 5 filled</li>
 * <li>Verify: Exit 5 filled</li>
 * </ol>
 */
public class StopAttachDoubleFillScenario extends ProfitableExitScenario {

	/**
	 * The title goes to the superclass, and the appended lines repeat the Javadoc steps in the
	 * same order.
	 */
	public StopAttachDoubleFillScenario() {
		super(
				"STOP - D - attach to replaced partial filled order, then fill order and placed two times");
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
	    appendLog("Fill Placed: +2");
	    appendLog("Verify: Buy 0 unplaced");
	    appendLog("Verify: Buy 16 placed");
	    appendLog("Verify: Entry 3 filled");
	    appendLog("Verify: Exit 2 filled");
	    appendLog("Fill Order: +2");
	    appendLog("Verify: Buy 0 unplaced");
	    appendLog("Verify: Buy 16 placed");
	    appendLog("Verify: Entry 5 filled");
	    appendLog("Verify: Exit 2 filled");
	    appendLog("Fill Placed: +3");
	    appendLog("Verify: Buy 0 unplaced");
	    appendLog("Verify: Buy 13 placed");
	    appendLog("Verify: Entry 5 filled");
	    appendLog("Verify: Exit 5 filled");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {
		// The registry's primary contract overrides this fallback name whenever getPrimary returns
		// non-null.
		String contractName = "ECL1-";
		final Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null) {
			contractName = primary.getName();
		}

		final Side side = Side.SELL;
		final int qty = 20;
		final int fillQty = 2;
		final int orderFill1 = 3;
		final int placedFill1 = 2;
		final int orderFill2 = 2;
		final int placedFill2 = 3;
		final int stopTicks = 50;
		final int replaceTicks = 60;
		final int attachTicks = 100;

		// Each expected group matches one verify call: a placed count, entry filled, exit filled,
		// a second placed count and unplaced. 18 is 20 less the 2 lots filled before the attach.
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

		// After the placed fill of 2, exit becomes 2 and the second placed count drops from 18 to
		// 16. Entry stays 3.
		final int buyPlaced_5 = 18;
		final int entryFilled_3 = 3;
		final int exitFilled_3 = 2;

		final int buyPlaced_6 = 16;
		final int buyUnplaced_3 = 0;

		// After the second entry fill of 2, entry goes from 3 to 5, and the exit and second placed
		// counts hold at 2 and 16.
		final int buyPlaced_7 = 18;
		final int entryFilled_4 = 5;
		final int exitFilled_4 = 2;

		final int buyPlaced_8 = 16;
		final int buyUnplaced_4 = 0;

		// After the second placed fill of 3, exit goes from 2 to 5 and the second placed count
		// goes from 16 to 13. The first placed count stays 18 throughout.
		final int buyPlaced_9 = 18;
		final int entryFilled_5 = 5;
		final int exitFilled_5 = 5;

		final int buyPlaced_10 = 13;
		final int buyUnplaced_5 = 0;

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

		// With side fixed to SELL, the stop is bid minus 50 ticks, e.g. 80.00 - 0.50 = 79.50 at
		// tick 0.01. The replace and attach prices work out to 79.40 and 79.00.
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

		// The first post-attach fill goes to orw_order2, the order the contingency holds. The
		// second entry fill uses the order this call returns.
		final CVSOrder orw_order_3 = fillOrder(orw_order2, orderFill1,
				controller, logger);
		if (orw_order_3 == null) {
			return;
		}
		// Each pause sits between a fill and the verification that reads its result.
		pause();

		if (!verifyEntryAndExit(contingency, buyPlaced_3, entryFilled_2,
				exitFilled_2, buyPlaced_4, buyUnplaced_2, controller, logger)) {
			return;
		}

		// fillPlacedOrders returns a count of lots. Any value other than the requested 2 ends the
		// run before the verification.
		final int placedFilled = fillPlacedOrders(contingency, placedFill1,
				controller, logger);
		if (placedFilled != placedFill1) {
			return;
		}
		pause();

		if (!verifyEntryAndExit(contingency, buyPlaced_5, entryFilled_3,
				exitFilled_3, buyPlaced_6, buyUnplaced_3, controller, logger)) {
			return;
		}

		// The fill chains from orw_order_3 so that it acts on the order state returned by the
		// previous entry fill.
		final CVSOrder orw_order_4 = fillOrder(orw_order_3, orderFill2,
				controller, logger);
		if (orw_order_4 == null) {
			return;
		}

		pause();
		if (!verifyEntryAndExit(contingency, buyPlaced_7, entryFilled_4,
				exitFilled_4, buyPlaced_8, buyUnplaced_4, controller, logger)) {
			return;
		}

		// This is the same count check for the second placed fill: a result other than 3 ends the
		// run.
		final int placedFilled2 = fillPlacedOrders(contingency, placedFill2,
				controller, logger);
		if (placedFilled2 != placedFill2) {
			return;
		}

		pause();
		if (!verifyEntryAndExit(contingency, buyPlaced_9, entryFilled_5,
				exitFilled_5, buyPlaced_10, buyUnplaced_5, controller, logger)) {
			return;
		}


	    succeed("passed");
	}

}
