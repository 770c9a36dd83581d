/*
 * Drives a two-leg iceberg spread order to completion, saving the contingency to XML and loading
 * it straight back after the first fill. The 2nd leg's first slice is then filled through the
 * order obtained before the save. All later checks and order lookups use only the loaded
 * contingency, which has to report that fill (exit 5 filled, 5 placed) even though the order was
 * looked up on the original. The constructor records the step texts in run order, and execute()
 * returns at the first null or false helper result, reaching succeed() only after the COMPLETED
 * check.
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
import CVS.xml.XmlNode;

/**
 * Iceberg - H - trigger a save/load after the 1st fill.
 *
 * <p>Steps 1-8: Place order, verify entry/exit, fill first leg (+2) and verify.
 * Step 9: Save. Step 10: Load. Step 11: Fill 2nd leg (+3). Steps 12-14: Verify.
 * Steps 15-30: Fill 1st leg (+2), 2nd leg (+3), 1st leg (+2), 2nd leg (+1),
 * verifying after each fill. Step 31: Verify completion.
 */
public class IcebergSaveLoadTest extends SpreadLeggerScenario
{

	/**
	 * The step texts follow execute() in order: "Save" and "Load" come directly one after the
	 * other, before the 2nd leg fill.
	 */
	public IcebergSaveLoadTest()
	{
		super("Iceberg - H - trigger a save/load after the 1st fill");
		addStep("Placed formula: 6*ECL1- - 7*ECL2-");
		addStep("Icebergs: leg 1 - 6(2), leg 2  - 7(3)");
		addStep("Verify: 5 placed");
		addStep("Verify: 8 unplaced");
		addStep("Fill 1st leg increment 1: +2");
		addStep("Verify: 3 placed");
		addStep("Verify: 8 unplaced");
		addStep("Verify: Exit 2 filled");
		addStep("Save");
		// Loading right after saving means the restored contingency starts from the same state:
		// exit 2 filled, 3 placed, 8 unplaced.
		addStep("Load");
		addStep("Fill 2nd leg increment 1: +3");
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
	 * Any null or false helper result ends the run early without succeed().
	 */
	@Override
	protected void execute(ContingencyController controller, TestLogger logger)
	{
		final String DEFAULT_COMPOSITE_NAME = "6*ECL1- - 7*ECL2-";

		// The default leg names are replaced by the names of the contracts in slots 0 and 1 when
		// those slots are filled.
		String leg1Name = "ECL1-";
		Contract slot0 = OrderSlotRegistry.getInstance().getSlot(0);
		if (slot0 != null)
			leg1Name = slot0.getName();

		String leg2Name = "ECL2-";
		Contract slot1 = OrderSlotRegistry.getInstance().getSlot(1);
		if (slot1 != null)
			leg2Name = slot1.getName();

		// With the defaults the composite is "6*ECL1- - 7*ECL2-", matching base quantities 6 and
		// 7.
		String compositeName = "6*" + leg1Name + " - 7*" + leg2Name;
		final Side SIDE = Side.BUY;
		final int TICK_OFFSET = -30;
		final int COLUMN_OFFSET = -20;

		// Slices of 2 on the 6-lot leg 1 and slices of 3 on the 7-lot leg 2 determine every placed
		// and unplaced count below.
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

		// The fills 2, 3, 2, 3, 2, 1 add up to the full 13 lots, and each EXIT_QTY_FILLED_n is the
		// running total: 0, 2, 5, 7, 10, 12, 13.
		final int FILL_QTY_1 = 2;

		final int EXIT_QTY_FILLED_1 = 0;
		// One slice per leg is placed at the start, 2 + 3 = 5, with (6 - 2) + (7 - 3) = 8
		// unplaced, so UNPLACED_TOTAL_1 is 13.
		final int PLACED_1 = 5;
		final int UNPLACED_1 = 8;
		final int UNPLACED_TOTAL_1 = PLACED_1 + UNPLACED_1;

		final int EXIT_QTY_FILLED_2 = 2;
		final int PLACED_2 = 3;
		final int UNPLACED_2 = 8;
		final int UNPLACED_TOTAL_2 = PLACED_2 + UNPLACED_2;

		final int FILL_QTY_2 = 3;

		// Leg 2's full 3-lot slice fill lets both second slices be placed, 2 + 3 = 5, and leaves 2
		// + 1 = 3 unplaced.
		final int EXIT_QTY_FILLED_3 = 5;
		final int PLACED_3 = 5;
		final int UNPLACED_3 = 3;
		final int UNPLACED_TOTAL_3 = PLACED_3 + UNPLACED_3;

		final int FILL_QTY_3 = 2;

		final int EXIT_QTY_FILLED_4 = 7;
		final int PLACED_4 = 3;
		final int UNPLACED_4 = 3;
		final int UNPLACED_TOTAL_4 = PLACED_4 + UNPLACED_4;

		final int FILL_QTY_4 = 3;

		// With both second slices filled, leg 1's last 2 and leg 2's last 1 are placed and none
		// are unplaced.
		final int EXIT_QTY_FILLED_5 = 10;
		final int PLACED_5 = 3;
		final int UNPLACED_5 = 0;
		final int UNPLACED_TOTAL_5 = PLACED_5 + UNPLACED_5;

		final int FILL_QTY_5 = 2;

		final int EXIT_QTY_FILLED_6 = 12;
		final int PLACED_6 = 1;
		final int UNPLACED_6 = 0;
		final int UNPLACED_TOTAL_6 = PLACED_6 + UNPLACED_6;

		final int FILL_QTY_6 = 1;

		// Zero placed and zero unplaced at 13 filled is the state checked before the COMPLETED
		// status.
		final int EXIT_QTY_FILLED_7 = 13;
		final int PLACED_7 = 0;
		final int UNPLACED_7 = 0;
		final int UNPLACED_TOTAL_7 = PLACED_7 + UNPLACED_7;

		AccountDescription account = loadAccount(controller, logger);
		if (account == null) return;

		Contract compositeContract = loadContract(compositeName, controller, logger);
		if (compositeContract == null) return;

		Contract leg1Contract = loadContract(leg1Name, controller, logger);
		if (leg1Contract == null) return;

		Contract leg2Contract = loadContract(leg2Name, controller, logger);
		if (leg2Contract == null) return;

		// Leg 1 buys and leg 2 sells, as the minus sign in the composite name indicates.
		LegSpec leg1Panel = new LegSpec(this, leg1Contract, Side.BUY, account,
			LEG1_BASE_QTY, LEG1_ICEBERG_QTY, LEG1_INCREMENT, COLUMN_OFFSET, ORDER_TYPE, LEG1_COL_NAME);
		LegSpec leg2Panel = new LegSpec(this, leg2Contract, Side.SELL, account,
			LEG2_BASE_QTY, LEG2_ICEBERG_QTY, LEG2_INCREMENT, COLUMN_OFFSET, ORDER_TYPE, LEG2_COL_NAME);
		LegSpec[] columnPanels = {leg1Panel, leg2Panel};

		PriceSnapshot snapshot = loadRange(SIDE, compositeContract, controller, logger);
		if (snapshot == null) return;

		// For BUY the price is the displayed bid minus tickSize * -30, i.e. 30 ticks above it; a
		// bid of 80.00 with a tick of 0.01 gives 80.30.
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

		// The first placed order is kept for the first fill, and the list is released afterwards.
		ObjectList entryOrders = waitForPlacedOrders(contingency, controller, logger);
		if (entryOrders == null) return;

		CVSOrder order1 = (CVSOrder) entryOrders.first();
		if (order1 == null) return;
		entryOrders.release();

		// Verifies 5 placed, 8 unplaced, 13 in total and nothing filled.
		if (!verifyEntryAndExit(contingency, UNPLACED_TOTAL_1, 0, EXIT_QTY_FILLED_1, PLACED_1, UNPLACED_1, controller, logger))
		{
			return;
		}

		// The three pauses run before fill1 is tested, so they happen even when the fill fails.
		CVSOrder fill1 = fillOrder(order1, FILL_QTY_1, controller, logger);
		pause();
		pause();
		pause();

		if (fill1 == null) return;

		if (!verifyEntryAndExit(contingency, UNPLACED_TOTAL_2, 0, EXIT_QTY_FILLED_2, PLACED_2, UNPLACED_2, controller, logger))
		{
			return;
		}

		// order2 is looked up on the original contingency and is used for the fill after the load.
		CVSOrder order2 = waitForFirstOrder(contingency, controller, logger);
		if (order2 == null) return;

		// The save captures the state at exit 2 filled, before any leg 2 fill.
		XmlNode savedXml = saveContingency(contingency, controller, logger);
		if (savedXml == null) return;
		pause();

		// The load immediately follows the save; the pauses that come after it precede the fill,
		// so the restored contingency is in place before order2 trades.
		OrderContingency loadedContingency = loadContingency(savedXml, controller, logger);
		if (loadedContingency == null) return;
		pause();
		pause();
		pause();

		// This 3-lot fill is applied to an order found on the original contingency, and five
		// pauses come before the loaded contingency is checked for it.
		CVSOrder fill2 = fillOrder(order2, FILL_QTY_2, controller, logger);
		pause();
		pause();
		pause();
		pause();
		pause();

		if (fill2 == null) return;

		// Expects the loaded contingency to show exit 5 filled with both second slices placed (5)
		// and 3 unplaced.
		if (!verifyEntryAndExit(loadedContingency, UNPLACED_TOTAL_3, 0, EXIT_QTY_FILLED_3, PLACED_3, UNPLACED_3, controller, logger))
		{
			return;
		}

		// From here on, orders are looked up on loadedContingency only.
		CVSOrder order3 = waitForFirstOrder(loadedContingency, controller, logger);
		if (order3 == null) return;

		CVSOrder fill3 = fillOrder(order3, FILL_QTY_3, controller, logger);
		pause();
		pause();
		pause();

		if (fill3 == null) return;

		if (!verifyEntryAndExit(loadedContingency, UNPLACED_TOTAL_4, 0, EXIT_QTY_FILLED_4, PLACED_4, UNPLACED_4, controller, logger))
		{
			return;
		}

		CVSOrder order4 = waitForFirstOrder(loadedContingency, controller, logger);
		if (order4 == null) return;

		// Five pauses again come before a check in which both legs' final slices should be placed.
		CVSOrder fill4 = fillOrder(order4, FILL_QTY_4, controller, logger);
		pause();
		pause();
		pause();
		pause();
		pause();

		if (fill4 == null) return;

		if (!verifyEntryAndExit(loadedContingency, UNPLACED_TOTAL_5, 0, EXIT_QTY_FILLED_5, PLACED_5, UNPLACED_5, controller, logger))
		{
			return;
		}

		CVSOrder order5 = waitForFirstOrder(loadedContingency, controller, logger);
		if (order5 == null) return;

		CVSOrder fill5 = fillOrder(order5, FILL_QTY_5, controller, logger);
		pause();
		pause();
		pause();

		if (fill5 == null) return;

		if (!verifyEntryAndExit(loadedContingency, UNPLACED_TOTAL_6, 0, EXIT_QTY_FILLED_6, PLACED_6, UNPLACED_6, controller, logger))
		{
			return;
		}

		CVSOrder order6 = waitForFirstOrder(loadedContingency, controller, logger);
		if (order6 == null) return;

		// The last 1-lot fill on leg 2 should leave nothing placed or unplaced, with 13 filled.
		CVSOrder fill6 = fillOrder(order6, FILL_QTY_6, controller, logger);
		pause();
		pause();
		pause();

		if (fill6 == null) return;

		if (!verifyEntryAndExit(loadedContingency, UNPLACED_TOTAL_7, 0, EXIT_QTY_FILLED_7, PLACED_7, UNPLACED_7, controller, logger))
		{
			return;
		}

		// COMPLETED is checked on the loaded contingency, and only a match lets succeed() run.
		if (!verifyStatus(loadedContingency, OrderState2.COMPLETED, controller, logger)) return;

		succeed("passed");
	}
}
