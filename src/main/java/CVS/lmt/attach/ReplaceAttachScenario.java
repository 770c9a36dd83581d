package CVS.lmt.attach;

import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;
import CVS.order.Side;
import CVS.contract.Contract;

/**
 * Same setup as the reversed scenario but with a standard bracket, followed by a second price
 * replace with no fills, which must leave every count unchanged.
 */
public class ReplaceAttachScenario extends SplitBracketExitScenario {

	public ReplaceAttachScenario() {
		super("LMT - P - attach to replaced partial filled order,"
				+ " then replace order");
		addStep("Order: Sell 20 @ASK + 100 ticks");
		addStep("Fill: +2");
		addStep("Replace: @ASK + 105 ticks");
		addStep("Attach: "
				+ "Stop Loss @Ask + 120 ticks, "
				+ "Split Profitable @BID - 100 ticks, "
				+ "@BID - 120 ticks");
		addStep("Verify: Buy 18 unplaced (6 + 12)");
		addStep("Verify: Buy 0 placed");
		addStep("Verify: Buy 18 STOP");
		addStep("Verify: Entry 0 filled");
		addStep("Verify: Exit 0 filled");
		addStep("Replace: @ASK + 102 ticks");
		addStep("Verify: Buy 18 unplaced (6 + 12)");
		addStep("Verify: Buy 0 placed");
		addStep("Verify: Buy 18 STOP");
		addStep("Verify: Entry 0 filled");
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
		final int entryQty = 20;
		final int filledOrderQty = 2;
		final int entryTicks = 100;
		final int replacedPx = 105;
		// The second replace moves the entry from 105 to 102 ticks off the ask. Only the price
		// changes, and 18 stay open.
		final int replacedPx2 = 102;
		final int stopLossTicks = 120;
		final int profitableTicks1 = 100;
		final int profitableTicks2 = 120;
		final int unplacedOrderQty = entryQty - filledOrderQty;
		final int entryFilled1 = 0;
		final int exitFilled1 = 0;
		final int buyPlaced1 = 0;
		// A standard bracket covers the 18 open (20 - 2), half of the 36 the reversed scenario
		// expects.
		final int buyUnplaced1 = 18;
		final int buyStop1 = 18;
		// The expected values after the replace repeat those from before it.
		final int entryFilled2 = 0;
		final int exitFilled2 = 0;
		final int buyPlaced2 = 0;
		final int buyUnplaced2 = 18;
		final int buyStop2 = 18;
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
		 * Place an initial order to sell 20 contracts at the offer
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
		 * Fill 2 of the order, leaving 18 contracts to exit or stop.
		 */
		final CVSOrder o2 =
				fillOrder(o1, filledOrderQty, controller, logger);
		if (o2 == null)
			return;

		/*
		 * Replace the price. Change to 105 ticks from the offer. Then
		 * attach a Split Bracket order.
		 */
		final CVSOrder o3 =
				replaceOrderPrice(
						o2,
						side == Side.BUY ? p1.getDisplayBid()
								- contract.getTickSize() * replacedPx
								: p1.getDisplayAsk()
										+ contract.getTickSize()
										* replacedPx, controller, logger);
		if (o3 == null)
			return;

		/*
		 * Attach a Split Bracket Exit for the 18 open contracts.
		 */
		final OcoSplitBracketExit ctx =
				createStandardDescriptor(
						o3,
						side == Side.BUY ? p1.getDisplayAsk()
								- contract.getTickSize() * stopLossTicks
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
								+ contract.getTickSize()
								* profitableTicks2
								: p1.getDisplayBid()
										- contract.getTickSize()
										* profitableTicks2);
		if (ctx == null)
			return;
		// The bracket goes on o3, the order returned by the first replace.
		final OrderContingency ctg =
				attachContingency(ctx, o3, controller, logger);
		if (ctg == null)
			return;

		// By argument position this expects 18 open on the entry, 0 entry and 0 exit filled,
		// placed + stop = 0 + 18, and 18 unplaced.
		if (!verifyEntryAndExit(ctg, unplacedOrderQty, entryFilled1,
				exitFilled1, buyPlaced1 + buyStop1, buyUnplaced1,
				controller, logger))
			return;

		/*
		 * Replace the price again, to 102 ticks from the offer.
		 */
		final CVSOrder o4 =
				replaceOrderPrice(
						o3,
						side == Side.BUY ? p1.getDisplayBid()
								- contract.getTickSize() * replacedPx2
								: p1.getDisplayAsk()
										+ contract.getTickSize()
										* replacedPx2, controller, logger);
		if (o4 == null)
			return;
	
		// The replace is followed by two pauses, so the check reads counts taken after it rather
		// than before.
		pause();
		pause();

		if (!verifyEntryAndExit(ctg, unplacedOrderQty, entryFilled2,
				exitFilled2, buyPlaced2 + buyStop2, buyUnplaced2,
				controller, logger))
			return;

		/*
		 * Success!
		 */
		succeed("passed");
	}

}
