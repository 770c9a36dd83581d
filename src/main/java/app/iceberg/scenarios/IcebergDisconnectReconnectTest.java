/*
 * Drives a two-leg iceberg spread order through a scripted run in which the 2nd leg's first slice
 * is partly filled while the connection is down, then checks the order's counts after reconnecting
 * and on to completion. The constructor registers the step texts; execute() loads the account, the
 * composite and both leg contracts, builds the leg specs and order parameters, creates the
 * contingency, and then alternates fillOrder, pause and verifyEntryAndExit calls on it. Each
 * helper result is tested right after its call, and a null or false result ends execute() without
 * calling succeed().
 */
package app.iceberg.scenarios;

import CVS.collections.ObjectList;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.algo.SpreadLeggerDescriptor;
import CVS.orderentry2.AccountDescription;

/**
 * Iceberg - G - trigger a disconnect, partially fill the next placed order, then reconnect.
 *
 * <p>Steps 1-8: Place order, verify entry/exit, fill 1st leg (+2) and verify.
 * Step 9: Disconnect. Step 10: Partial fill 2nd leg (+2). Step 11: Reconnect.
 * Steps 12-14: Verify after reconnection. Steps 15-34: Fill 2nd leg (+1), 1st leg (+2),
 * 2nd leg (+3), 1st leg (+2), 2nd leg (+1), verifying after each fill. Step 35: Verify completion.
 */
public class IcebergDisconnectReconnectTest extends SpreadLeggerScenario
{

	/**
	 * Registers one step text per scripted action, in the order execute() performs them; the
	 * numbers in the texts are the same as the PLACED_n, UNPLACED_n and EXIT_QTY_FILLED_n values
	 * checked in execute().
	 */
	public IcebergDisconnectReconnectTest()
	{
		super("Iceberg - G - trigger a disconnect, partially fill the next placed order, then reconnect");
		addStep("Placed formula: 6*ECL1- - 7*ECL2-");
		addStep("Icebergs: leg 1 - 6(2), leg 2  - 7(3)");
		addStep("Verify: 5 placed");
		addStep("Verify: 8 unplaced");
		addStep("Fill 1st leg increment 1: +2");
		addStep("Verify: 3 placed");
		addStep("Verify: 8 unplaced");
		addStep("Verify: Exit 2 filled");
		addStep("Disconnect");
		// This is the only partial slice fill in the run: 2 of leg 2's 3-lot slice are filled,
		// leaving 1 working, which the "+1" step finishes after reconnect.
		addStep("Partial fill 2nd leg increment 1: +2");
		addStep("Reconnect");
		addStep("Verify: 1 placed");
		addStep("Verify: 8 unplaced");
		addStep("Verify: Exit 4 filled");
		addStep("Partial fill 2nd leg increment 1: +1");
		addStep("Verify: 5 placed");
		addStep("Verify: 3 unplaced");
		addStep("Verify: Exit 5 filled");
		addStep("Fill 1st leg increment 2: +2");
		addStep("Verify: 3 placed");
		addStep("Verify: 3 unplaced");
		addStep("Verify: Exit 7 filled");
		addStep("Fill 2nd leg increment 2: +3");
		addStep("Verify: 3 placed");
		addStep("Verify: 0 unplaced");
		addStep("Verify: Exit 10 filled");
		addStep("Fill 1st leg increment 3: +2");
		addStep("Verify: 1 placed");
		addStep("Verify: 0 unplaced");
		addStep("Verify: Exit 12 filled");
		addStep("Fill 2nd leg increment 3: +1");
		addStep("Verify: 0 placed");
		addStep("Verify: 0 unplaced");
		addStep("Verify: Exit 13 filled");
		addStep("Verify: COMPLETED");
	}

	/**
	 * Every failed step returns early without calling succeed(), so "passed" is reported only when
	 * every fill and every check in sequence has gone through.
	 */
	@Override
	protected void execute(ContingencyController controller, TestLogger logger)
	{
		final String DEFAULT_COMPOSITE_NAME = "6*ECL1- - 7*ECL2-";

		// Leg names default to ECL1- and ECL2-. They are replaced by the names of the contracts in
		// slots 0 and 1 when those slots are filled, so the composite looked up below follows
		// whatever is registered there.
		String leg1Name = "ECL1-";
		Contract slot0 = OrderSlotRegistry.getInstance().getSlot(0);
		if (slot0 != null)
			leg1Name = slot0.getName();

		String leg2Name = "ECL2-";
		Contract slot1 = OrderSlotRegistry.getInstance().getSlot(1);
		if (slot1 != null)
			leg2Name = slot1.getName();

		// With both defaults this builds "6*ECL1- - 7*ECL2-"; the ratios 6 and 7 are the same
		// numbers as LEG1_BASE_QTY and LEG2_BASE_QTY.
		String compositeName = "6*" + leg1Name + " - 7*" + leg2Name;
		final Side SIDE = Side.BUY;
		final int TICK_OFFSET = -30;
		final int COLUMN_OFFSET = -20;

		// Leg 1 works 6 lots in slices of 2 and leg 2 works 7 lots in slices of 3; these sizes
		// produce every expected count below.
		final int LEG1_BASE_QTY = 6;
		final int LEG1_ICEBERG_QTY = 2;
		final int LEG1_INCREMENT = 1;
		final String LEG1_COL_NAME = "ak";

		final int LEG2_BASE_QTY = 7;
		final int LEG2_ICEBERG_QTY = 3;
		final int LEG2_INCREMENT = 1;
		final String LEG2_COL_NAME = "bd";

		final OrderType ORDER_TYPE = OrderType.LIMIT;
		final boolean ICEBERG_ENABLED = true;

		// The fill sizes 2, 2, 1, 2, 3, 2, 1 add up to 13 = 6 + 7, the whole order, and each
		// EXIT_QTY_FILLED_n is their running sum: 0, 2, 4, 5, 7, 10, 12, 13.
		final int FILL_QTY_1 = 2;

		final int EXIT_QTY_FILLED_1 = 0;
		// At the start, one slice per leg is placed, 2 + 3 = 5, and (6 - 2) + (7 - 3) = 8 is held
		// back. UNPLACED_TOTAL_n is placed plus unplaced, here 13, and in every stage it equals 13
		// minus that stage's exit filled.
		final int PLACED_1 = 5;
		final int UNPLACED_1 = 8;
		final int UNPLACED_TOTAL_1 = PLACED_1 + UNPLACED_1;

		final int EXIT_QTY_FILLED_2 = 2;
		final int PLACED_2 = 3;
		final int UNPLACED_2 = 8;
		final int UNPLACED_TOTAL_2 = PLACED_2 + UNPLACED_2;

		final int FILL_QTY_2 = 2;

		// After the offline 2-lot fill only 1 lot of leg 2's slice is still placed, and neither
		// leg has a new slice yet, so unplaced stays at 8.
		final int EXIT_QTY_FILLED_3 = 4;
		final int PLACED_3 = 1;
		final int UNPLACED_3 = 8;
		final int UNPLACED_TOTAL_3 = PLACED_3 + UNPLACED_3;

		final int FILL_QTY_3 = 1;

		// Once leg 2's first slice is complete, both legs have their second slices placed, 2 + 3 =
		// 5, and unplaced falls to (6 - 2 - 2) + (7 - 3 - 3) = 3.
		final int EXIT_QTY_FILLED_4 = 5;
		final int PLACED_4 = 5;
		final int UNPLACED_4 = 3;
		final int UNPLACED_TOTAL_4 = PLACED_4 + UNPLACED_4;

		final int FILL_QTY_4 = 2;

		final int EXIT_QTY_FILLED_5 = 7;
		final int PLACED_5 = 3;
		final int UNPLACED_5 = 3;
		final int UNPLACED_TOTAL_5 = PLACED_5 + UNPLACED_5;

		final int FILL_QTY_5 = 3;

		// Both legs' final slices, leg 1's 2 and leg 2's last 1, are placed, 3 in all, and nothing
		// remains unplaced.
		final int EXIT_QTY_FILLED_6 = 10;
		final int PLACED_6 = 3;
		final int UNPLACED_6 = 0;
		final int UNPLACED_TOTAL_6 = PLACED_6 + UNPLACED_6;

		final int FILL_QTY_6 = 2;

		final int EXIT_QTY_FILLED_7 = 12;
		final int PLACED_7 = 1;
		final int UNPLACED_7 = 0;
		final int UNPLACED_TOTAL_7 = PLACED_7 + UNPLACED_7;

		final int FILL_QTY_7 = 1;

		final int EXIT_QTY_FILLED_8 = 13;
		final int PLACED_8 = 0;
		final int UNPLACED_8 = 0;
		final int UNPLACED_TOTAL_8 = PLACED_8 + UNPLACED_8;

		AccountDescription account = loadAccount(controller, logger);
		if (account == null) return;

		Contract compositeContract = loadContract(compositeName, controller, logger);
		if (compositeContract == null) return;

		Contract leg1Contract = loadContract(leg1Name, controller, logger);
		if (leg1Contract == null) return;

		Contract leg2Contract = loadContract(leg2Name, controller, logger);
		if (leg2Contract == null) return;

		// Leg 1 buys and leg 2 sells, matching the minus sign between the two terms of the
		// composite name; both legs share the column offset and the limit order type.
		LegSpec leg1Panel = new LegSpec(this, leg1Contract, Side.BUY, account,
			LEG1_BASE_QTY, LEG1_ICEBERG_QTY, LEG1_INCREMENT, COLUMN_OFFSET, ORDER_TYPE, LEG1_COL_NAME);
		LegSpec leg2Panel = new LegSpec(this, leg2Contract, Side.SELL, account,
			LEG2_BASE_QTY, LEG2_ICEBERG_QTY, LEG2_INCREMENT, COLUMN_OFFSET, ORDER_TYPE, LEG2_COL_NAME);
		LegSpec[] columnPanels = {leg1Panel, leg2Panel};

		PriceSnapshot snapshot = loadRange(SIDE, compositeContract, controller, logger);
		if (snapshot == null) return;

		// With SIDE set to BUY the first branch applies: subtracting tickSize * -30 puts the price
		// 30 ticks above the displayed bid, e.g. a bid of 80.00 with a tick of 0.01 gives 80.30.
		double entryPrice;
		if (SIDE == Side.BUY)
			entryPrice = snapshot.getDisplayBid() - (compositeContract.getTickSize() * TICK_OFFSET);
		else
			entryPrice = snapshot.getDisplayAsk() + (compositeContract.getTickSize() * TICK_OFFSET);

		SpreadLeggerDescriptor orderParams = buildOrderParams(SIDE, compositeContract, entryPrice,
			ICEBERG_ENABLED, columnPanels);
		if (orderParams == null) return;

		OrderContingency contingency = createContingency(account, orderParams, controller, logger);
		if (contingency == null) return;

		// The first order in the placed list is the one used for the first fill; the list is
		// released once that order has been taken from it.
		ObjectList entryOrders = waitForPlacedOrders(contingency, controller, logger);
		if (entryOrders == null) return;

		CVSOrder order1 = (CVSOrder) entryOrders.first();
		if (order1 == null) return;
		entryOrders.release();

		// Checks the opening split of 5 placed and 8 unplaced, 13 in all, with nothing filled yet;
		// the literal 0 argument is the same in every verification of this run.
		if (!verifyEntryAndExit(contingency, UNPLACED_TOTAL_1, 0, EXIT_QTY_FILLED_1, PLACED_1, UNPLACED_1, controller, logger))
		{
			return;
		}

		// pause() runs three times before the fill result is tested, so the wait happens whether
		// or not fillOrder returned an order.
		CVSOrder fill1 = fillOrder(order1, FILL_QTY_1, controller, logger);
		pause();
		pause();
		pause();

		if (fill1 == null) return;

		if (!verifyEntryAndExit(contingency, UNPLACED_TOTAL_2, 0, EXIT_QTY_FILLED_2, PLACED_2, UNPLACED_2, controller, logger))
		{
			return;
		}

		// order2 is looked up before disconnecting; the fill below is applied to this reference
		// while the connection is down.
		CVSOrder order2 = waitForFirstOrder(contingency, controller, logger);
		if (order2 == null) return;

		// If the disconnect fails, the run stops before any fill is made offline.
		if (!disconnect(controller, logger)) return;
		pause();

		CVSOrder fill2 = fillOrder(order2, FILL_QTY_2, controller, logger);
		pause();
		pause();
		pause();

		// On this failure path the connection is still down, so reconnect() is called before
		// returning; its result is not tested here.
		if (fill2 == null) {
			reconnect(controller, logger);
			return;
		}

		// The three pauses after reconnecting come before the first check that must reflect the
		// offline fill: exit 4 filled, 1 placed, 8 unplaced.
		if (!reconnect(controller, logger)) return;
		pause();
		pause();
		pause();

		if (!verifyEntryAndExit(contingency, UNPLACED_TOTAL_3, 0, EXIT_QTY_FILLED_3, PLACED_3, UNPLACED_3, controller, logger))
		{
			return;
		}

		CVSOrder order3 = waitForFirstOrder(contingency, controller, logger);
		if (order3 == null) return;

		// Fills the remaining 1 lot of leg 2's first slice. Five pauses, not three, come before
		// the check that expects new slices on both legs.
		CVSOrder fill3 = fillOrder(order3, FILL_QTY_3, controller, logger);
		pause();
		pause();
		pause();
		pause();
		pause();

		if (fill3 == null) return;

		if (!verifyEntryAndExit(contingency, UNPLACED_TOTAL_4, 0, EXIT_QTY_FILLED_4, PLACED_4, UNPLACED_4, controller, logger))
		{
			return;
		}

		CVSOrder order4 = waitForFirstOrder(contingency, controller, logger);
		if (order4 == null) return;

		CVSOrder fill4 = fillOrder(order4, FILL_QTY_4, controller, logger);
		pause();
		pause();
		pause();

		if (fill4 == null) return;

		if (!verifyEntryAndExit(contingency, UNPLACED_TOTAL_5, 0, EXIT_QTY_FILLED_5, PLACED_5, UNPLACED_5, controller, logger))
		{
			return;
		}

		CVSOrder order5 = waitForFirstOrder(contingency, controller, logger);
		if (order5 == null) return;

		// Fills leg 2's second 3-lot slice in one step. Five pauses again come before a check in
		// which both legs' last slices should be placed.
		CVSOrder fill5 = fillOrder(order5, FILL_QTY_5, controller, logger);
		pause();
		pause();
		pause();
		pause();
		pause();

		if (fill5 == null) return;

		if (!verifyEntryAndExit(contingency, UNPLACED_TOTAL_6, 0, EXIT_QTY_FILLED_6, PLACED_6, UNPLACED_6, controller, logger))
		{
			return;
		}

		CVSOrder order6 = waitForFirstOrder(contingency, controller, logger);
		if (order6 == null) return;

		CVSOrder fill6 = fillOrder(order6, FILL_QTY_6, controller, logger);
		pause();
		pause();
		pause();

		if (fill6 == null) return;

		if (!verifyEntryAndExit(contingency, UNPLACED_TOTAL_7, 0, EXIT_QTY_FILLED_7, PLACED_7, UNPLACED_7, controller, logger))
		{
			return;
		}

		CVSOrder order7 = waitForFirstOrder(contingency, controller, logger);
		if (order7 == null) return;

		// The last fill, 1 lot on leg 2, should leave 0 placed and 0 unplaced with all 13 filled.
		CVSOrder fill7 = fillOrder(order7, FILL_QTY_7, controller, logger);
		pause();
		pause();
		pause();

		if (fill7 == null) return;

		if (!verifyEntryAndExit(contingency, UNPLACED_TOTAL_8, 0, EXIT_QTY_FILLED_8, PLACED_8, UNPLACED_8, controller, logger))
		{
			return;
		}

		// COMPLETED is checked only after the counts reach zero, and succeed() runs only if the
		// status matches.
		if (!verifyStatus(contingency, OrderState2.COMPLETED, controller, logger)) return;

		succeed("passed");
	}
}
