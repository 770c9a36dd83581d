package CVS.lmt.attach;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;
import CVS.order.Side;
import CVS.contract.Contract;
import CVS.xml.XmlNode;
import CVS.collections.ObjectList;

/**
 * Attaches a split bracket to a 5-lot entry, fills it, saves the contingency and changes the
 * quantity of one split order. It then loads the saved contingency for the filled order and checks
 * that the counts reflect the new quantity.
 */
public class SaveLoadSplitScenario extends SplitBracketExitScenario {

	public SaveLoadSplitScenario() {
		super("LMT - Q - attach to order, save, cxlr split qty, load");
		addStep("Position: Sold 5 @ASK + 100 ticks");
		addStep("Attach: OCO Stop Loss @ASK + 120 ticks / Split Profitable Exit @BID - 100 ticks, @BID - 120 ticks");
		addStep("Verify: Buy 5 placed (3 + 2)");
		addStep("Verify: Buy 5 STOP");
		addStep("Verify: Entry 5 filled");
		addStep("Verify: Exit 0 filled");
		addStep("Save");
		addStep("Replace split 1: Buy 3 @BID + 100");
		addStep("           with: Buy 6 @BID + 100");
		addStep("Load");
		addStep("Verify: Buy 8 placed");
		addStep("Verify: Buy 9 STOP");
		addStep("Verify: Entry 5 filled");
		addStep("Verify: Exit 0 filled");
	}

	@Override
	protected void execute(ContingencyController controller,
			TestLogger logger) {
		/*
		 * Define test parameters.
		 */
		String contractName = "ECL1-";
		// The ECL1- symbol is used only when the registry has no primary contract.
		final Contract defaultContract = OrderSlotRegistry.getInstance()
				.getPrimary();
		if (defaultContract != null)
			contractName = defaultContract.getName();
		final Side side = Side.SELL;
		final int entryQty = 5;
		final int splitQty1 = 3;
		// 5 - 3 = 2, so the split orders are expected as a 3-lot and a 2-lot.
		final int splitQty2 = (entryQty - splitQty1);
		final int replacedSplit = 6;
		final int entryTicks = 100;
		final int profitableTicks1 = 100;
		final int profitableTicks2 = 120;
		final int stopLossTicks = 120;
		final int sellPlaced0 = 0;
		// By argument position, the first check expects 5 on the entry, 0 entry and 0 exit filled,
		// placed + stop = 5 + 0, and 5 unplaced.
		final int buyPlaced1 = entryQty;
		final int sellStop3 = 0;
		final int buyStop5 = (entryQty - sellStop3);
		final int sellStop2 = buyStop5;
		final int buyUnplaced4 = 0;
		// The check after the full fill expects 5, then 5 entry filled, 0 exit filled, placed +
		// stop = 5 + 5, and 0 unplaced.
		final int buyPlaced2 = entryQty;
		final int sellFilledEntry5 = entryQty;
		final int buyUnplaced10 = 0;
		final int buyPlaced6 = entryQty;
		final int buyStop7 = buyStop5;
		final int sellUnplaced16 = 0;
		// The check after the load expects 5, then 5 entry filled, 0 exit filled, placed + stop =
		// 8 + 5, and 0 unplaced.
		final int sellPlacedEntry11 = buyPlaced1;
		final int sellFilledEntry8 = entryQty;
		final int buyStop9 = sellStop3;
		// 6 + 2 = 8, the replaced split plus the untouched 2-lot.
		final int buyPlaced17 = replacedSplit + splitQty2;
		final int buyStop18 = entryQty;
		final int sellStop15 = 0;

		/*
		 * Load primary account into the test environment.
		 */
		if (loadAccount(controller, logger) == null)
			return;

		/*
		 * Load a contract.
		 */
		final Contract contract = loadContract(contractName, controller,
				logger);
		if (contract == null)
			return;

		/*
		 * Grab a price range and assemble a price snapshot.
		 */
		final PriceSnapshot p1 = loadRange(side, contract, controller,
				logger);
		if (p1 == null)
			return;

		/*
		 * Place an initial order to sell 5 contracts at the offer
		 * + 100 ticks.
		 */
		final CVSOrder o1 =
				placeOrder(
						side,
						entryQty,
						contract,
						side == Side.BUY ? p1.getDisplayBid()
								- contract.getTickSize() * entryTicks
								: p1.getDisplayAsk()
										+ contract.getTickSize()
										* entryTicks, controller, logger);
		if (o1 == null)
			return;

		/*
		 * Attach a point-based OCO split bracket exit.
		 */
		final OcoSplitBracketExit ctx =
				createStandardDescriptor(
						o1,
						side == Side.BUY ? p1.getDisplayAsk()
								- contract.getTickSize()
								* stopLossTicks
								: p1.getDisplayBid()
										+ contract.getTickSize()
										* stopLossTicks,
						side == Side.BUY ? p1.getDisplayAsk()
								+ contract.getTickSize()
								* profitableTicks1
								: p1.getDisplayBid()
										- contract.getTickSize()
										* profitableTicks1,
						side == Side.BUY ? p1.getDisplayAsk()
								+ contract.getTickSize() * profitableTicks2
								: p1.getDisplayBid()
										- contract.getTickSize()
										* profitableTicks2);
		if (ctx == null)
			return;
		pause();
		final OrderContingency ctg =
				attachContingency(ctx, o1, controller, logger);
		if (ctg == null)
			return;
		pause();

		/*
		 * Verify results.
		 */
		if (!verifyEntryAndExit(ctg, buyPlaced1, sellPlaced0,
				buyUnplaced4, buyStop5 + sellStop3, sellStop2,
				controller, logger))
			return;

		/*
		 * Fill the entry order.
		 */
		final CVSOrder o3 =
				fillOrder(o1, entryQty, controller, logger);
		if (o3 == null)
			return;
		pause();

		/*
		 * Verify results, then wait for the stop loss exit order.
		 */
		if (!verifyEntryAndExit(ctg, buyPlaced2, sellFilledEntry5,
				buyUnplaced10, buyPlaced6 + buyStop7, sellUnplaced16,
				controller, logger))
			return;
		final OrderContingency ctg2 =
				fetchMember(ctg, OrderType.STOP_LOSS_EXIT, controller,
						logger);
		if (ctg2 == null)
			return;
		// The stop exit must have an order before the split orders are read.
		final CVSOrder o4 = waitForFirstOrder(ctg2, controller, logger);
		if (o4 == null)
			return;

		/*
		 * Get the child OCO order sets for the profitable exit.
		 */
		final OrderContingency ctg3 =
				fetchMember(ctg, OrderType.SPLIT_PROFITABLE_EXIT,
						controller, logger);
		if (ctg3 == null)
			return;
		final ObjectList list =
				waitForPlacedOrders(ctg3, controller, logger);
		if (list == null)
			return;
		// Two entries are read, so the placed list must hold both split orders.
		CVSOrder o5 = (CVSOrder) list.first();
		CVSOrder o6 = (CVSOrder) list.get(1);
		// When the split orders come back as (2, 3), take the second one.
		if (o5.getQuantity() == splitQty2 && o6.getQuantity() == splitQty1) {
			// When the quantities are 3 and 2, o5 ends up as the 3-lot either way, so the replace
			// below raises 3 to 6.
			o5 = (CVSOrder) list.get(1);
			o6 = (CVSOrder) list.first();
		}
		list.release();

		/*
		 * Save the contingency.
		 */
		final XmlNode saved =
				saveContingency(ctg, controller, logger);
		if (saved == null)
			return;
		// The save comes before the replace, so the saved contingency holds the split as it was
		// before the 6-lot.
		pause();

		/*
		 * Replace the quantity of the chosen split order with 6.
		 */
		final CVSOrder o7 =
				replaceOrderQty(
						o5,
						replacedSplit,
						controller,
						logger);
		if (o7 == null)
			return;

		/*
		 * Load the saved contingency for the filled entry order.
		 */
		pause();
		// Loaded against o3, the fully filled entry. The next check expects 8 placed, the live 6 +
		// 2, rather than the 5 there were at save time.
		final OrderContingency ctg4 = loadContingencyForOrder(saved,
				o3, controller, logger);
		if (ctg4 == null)
			return;

		/*
		 * Verify results.
		 */
		if (!verifyEntryAndExit(ctg4, sellPlacedEntry11, sellFilledEntry8,
				buyStop9, buyPlaced17 + buyStop18, sellStop15,
				controller, logger))
			return;
		

		/*
		 * Success!
		 */
		succeed("passed");
	}
	
}
