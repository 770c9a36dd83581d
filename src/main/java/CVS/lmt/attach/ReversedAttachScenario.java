package CVS.lmt.attach;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;
import CVS.order.Side;
import CVS.contract.Contract;

/**
 * Sells 20, fills 2, moves the price, then attaches a reversed split bracket. It then alternates
 * entry, profitable and stop fills until every count reaches zero, and the step texts list the
 * expected counts in the same order.
 */
public class ReversedAttachScenario extends SplitBracketExitScenario {

	public ReversedAttachScenario() {
		super("LMT - O - attach reversed to a replaced partial filled order,"
				+ " then fill source, placed and stop orders until depleted");
		addStep("Order: Sell 20 @ASK + 100 ticks");
		addStep("Fill: +2");
		addStep("Replace: @ASK + 105 ticks");
		addStep("Attach: "
				+ "Stop Loss @Ask + 120 ticks, "
				+ "Split Profitable @BID - 100 ticks, "
				+ "@BID - 120 ticks");
		addStep("Verify: Buy 36 unplaced (12 + 24)");
		addStep("Verify: Buy 0 placed");
		addStep("Verify: Buy 36 STOP");
		addStep("Verify: Entry 0 filled");
		addStep("Verify: Exit 0 filled");
		addStep("Fill Order: +5");
		addStep("Verify: Buy 26 unplaced (9 + 17)");
		addStep("Verify: Buy 10 placed (3 + 7)");
		addStep("Verify: Buy 36 STOP");
		addStep("Verify: Entry 5 filled");
		addStep("Verify: Exit 0 filled");
		addStep("Fill Profitable: +2");
		addStep("Verify: Buy 26 unplaced (9 + 17)");
		addStep("Verify: Buy 8 placed (1 + 7)");
		addStep("Verify: Buy 34 STOP");
		addStep("Verify: Entry 5 filled");
		addStep("Verify: Exit 2 filled (2 + 0)");
		addStep("Fill Stop: +10");
		addStep("Verify: Buy 24 unplaced (7 + 17)");
		addStep("Verify: Buy 0 placed");
		addStep("Verify: Buy 24 STOP");
		addStep("Verify: Entry 5 filled");
		addStep("Verify: Exit 10 STOP filled, (2 + 0) Profitable filled");
		addStep("Fill Order: +10");
		addStep("Verify: Buy 6 unplaced (2 + 4)");
		addStep("Verify: Buy 18 placed (5 + 13)");
		addStep("Verify: Buy 24 STOP");
		addStep("Verify: Entry 15 filled");
		addStep("Verify: Exit 10 STOP filled, (2 + 0) Profitable filled");
		addStep("Fill Stop: +15");
		addStep("Verify: Buy 6 unplaced (2 + 4)");
		addStep("Verify: Buy 3 placed (0 + 3)");
		addStep("Verify: Buy 9 STOP");
		addStep("Verify: Entry 15 filled");
		addStep("Verify: Exit 25 STOP filled, (2 + 0) Profitable filled");
		addStep("Fill Profitable: +3");
		addStep("Verify: Buy 6 unplaced (2 + 4)");
		addStep("Verify: Buy 0 placed");
		addStep("Verify: Buy 6 STOP");
		addStep("Verify: Entry 15 filled");
		addStep("Verify: Exit 25 STOP filled, (2 + 3) Profitable filled");
		addStep("Fill Order: +3");
		addStep("Verify: Buy 0 unplaced");
		addStep("Verify: Buy 6 placed (2 + 4)");
		addStep("Verify: Buy 6 STOP");
		addStep("Verify: Entry 18 filled");
		addStep("Verify: Exit 25 STOP filled, (2 + 3) Profitable filled");
		addStep("Fill Stop: +6");
		addStep("Verify: Buy 0 unplaced");
		addStep("Verify: Buy 0 placed");
		addStep("Verify: Buy 0 STOP");
		addStep("Verify: Entry 18 filled");
		addStep("Verify: Exit 31 STOP filled, (2 + 3) Profitable filled");
		addStep("Verify: COMPLETED");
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
		// Only SELL is exercised. With a tick of 0.25 and an ask of 100.00, the entry goes at
		// 100.00 + 0.25 × 100 = 125.00 and the replace at 126.25. The stop goes at bid + 30.00 and
		// the profitable targets at bid - 25.00 and bid - 30.00, and the BUY branches mirror
		// these.
		final Side side = Side.SELL;
		final int entryQty = 20;
		final int entryTicks = 100;
		final int replacedPx = 105;
		final int stopLossTicks = 120;
		final int profitableTicks1 = 100;
		final int profitableTicks2 = 120;
		final int filledOrderQty = 2;
		// 20 - 2 = 18 contracts are left on the entry once the bracket is attached. This same
		// value is passed to every verify below.
		final int unplacedOrderQty = entryQty - filledOrderQty;
		final int entryFilled1 = 0;
		final int exitFilled1 = 0;
		final int buyPlaced1 = 0;
		// 36 is twice the 18 still open on the entry when the reversed bracket is attached.
		final int buyUnplaced1 = 36;
		final int buyStop1 = 36;
		final int firstFillQty = 5;
		// Entry counts cover only fills made after the attach. 5 + 10 + 3 = 18, which together
		// with the earlier 2 completes the 20.
		final int entryFilled2 = 5;
		final int exitFilled2 = 0;
		final int buyPlaced2 = 10;
		final int buyUnplaced2 = 26;
		final int buyStop2 = 36;
		final int profitableFillQty1 = 2;
		final int entryFilled3 = 5;
		final int exitFilled3 = 2;
		final int buyPlaced3 = 8;
		final int buyUnplaced3 = 26;
		// Each exit fill, on either leg, shrinks the stop by its size: 36 - 2 = 34, then 24, 9, 6
		// and 0.
		final int buyStop3 = 34;
		final int exitedQty = 10;
		final int entryFilled4 = 5;
		// Exit filled is cumulative across both legs. 2 profitable + 10 stop = 12, then 27, 30 and
		// 36 after the 15, 3 and 6 fills.
		final int exitFilled4 = 12;
		final int buyPlaced4 = 0;
		// The 10 stop fill is larger than the 8 placed, so 2 come out of the unplaced count (26 -
		// 2 = 24).
		final int buyUnplaced4 = 24;
		final int buyStop4 = 24;
		final int secondFillQty = 10;
		final int entryFilled5 = 15;
		final int exitFilled5 = 12;
		// The 10 entry fill moves 18 of the 24 unplaced to placed, leaving 6.
		final int buyPlaced5 = 18;
		final int buyUnplaced5 = 6;
		final int buyStop5 = 24;
		final int stopFillQty2 = 15;
		final int entryFilled6 = 15;
		final int exitFilled6 = 27;
		// 18 placed - 15 stop fill = 3 still placed, while the 6 unplaced are untouched.
		final int buyPlaced6 = 3;
		final int buyUnplaced6 = 6;
		final int buyStop6 = 9;
		final int profitableQty = 3;
		final int entryFilled7 = 15;
		final int exitFilled7 = 30;
		final int buyPlaced7 = 0;
		final int buyUnplaced7 = 6;
		final int buyStop7 = 6;
		final int thirdFillQty = 3;
		final int entryFilled8 = 18;
		final int exitFilled8 = 30;
		// The last 3 entry fill moves the remaining 6 unplaced to placed.
		final int buyPlaced8 = 6;
		final int buyUnplaced8 = 0;
		final int buyStop8 = 6;
		final int stopFillQty3 = 6;
		final int entryFilled9 = 18;
		final int exitFilled9 = 36;
		final int buyPlaced9 = 0;
		final int buyUnplaced9 = 0;
		final int buyStop9 = 0;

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
		// Every helper returns null when its step fails, and the scenario then returns without
		// calling succeed.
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
		 * attach a reversed Split Bracket order.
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
		 * Attach a reversed Split Bracket Exit to make a total of
		 * 36 open contracts.
		 */
		final OcoSplitBracketExit ctx =
				createReversedDescriptor(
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
		// The bracket is attached to o3, the order returned by the replace, not to the original
		// o1.
		final OrderContingency ctg =
				attachContingency(ctx, o3, controller, logger);
		if (ctg == null)
			return;

		/*
		 * Verify 36 unplaced, nothing placed or filled yet.
		 */
		if (!verifyEntryAndExit(ctg, unplacedOrderQty, entryFilled1,
				exitFilled1, buyPlaced1 + buyStop1, buyUnplaced1,
				controller, logger))
			return;

		/*
		 * Fill 5 of the source order.
		 */
		final CVSOrder o4 =
				fillOrder(o3, firstFillQty, controller, logger);
		// Each entry fill starts from the order the previous one returned, in the chain o3, o4,
		// o9, o14.
		if (o4 == null)
			return;
		// Two pauses here against one after the later fills. The next check already expects 10
		// exit contracts placed.
		pause();
		pause();

		/*
		 * Verify 26 unplaced (9 + 17) and 10 placed (3 + 7).
		 */
		if (!verifyEntryAndExit(ctg, unplacedOrderQty, entryFilled2,
				exitFilled2, buyPlaced2 + buyStop2, buyUnplaced2,
				controller, logger))
			return;

		/*
		 * Grab the profitable exit target.
		 */
		final OrderContingency ctg2 =
				fetchMember(ctg, OrderType.SPLIT_PROFITABLE_EXIT,
						controller, logger);
		if (ctg2 == null)
			return;

		/*
		 * Get the first order in this set and fill 2 contracts from
		 * it.
		 */
		final CVSOrder o5 = waitForFirstOrder(ctg2, controller, logger);
		if (o5 == null)
			return;
		final CVSOrder o6 =
				fillOrder(o5, profitableFillQty1, controller, logger);
		if (o6 == null)
			return;
		pause();

		/*
		 * Verify 8 placed (1 + 7), 34 stop and 2 exit filled.
		 */
		if (!verifyEntryAndExit(ctg, unplacedOrderQty, entryFilled3,
				exitFilled3, buyPlaced3 + buyStop3, buyUnplaced3,
				controller, logger))
			return;

		/*
		 * Grab the stop exit target.
		 */
		final OrderContingency ctg3 =
				fetchMember(ctg, OrderType.STOP_LOSS_EXIT, controller,
						logger);
		if (ctg3 == null)
			return;

		// Each stop fill, here and below, starts from whichever order ctg3 lists first at that
		// moment, not from the order an earlier stop fill returned.
		final CVSOrder o7 = waitForFirstOrder(ctg3, controller, logger);
		if (o7 == null)
			return;
		final CVSOrder o8 =
				fillOrder(o7, exitedQty, controller, logger);
		if (o8 == null)
			return;
		pause();

		/*
		 * Verify 24 unplaced (7 + 17), nothing placed and 24 stop.
		 */
		if (!verifyEntryAndExit(ctg, unplacedOrderQty, entryFilled4,
				exitFilled4, buyPlaced4 + buyStop4, buyUnplaced4,
				controller, logger))
			return;

		/*
		 * Fill 10 more of the source order.
		 */
		final CVSOrder o9 =
				fillOrder(o4, secondFillQty, controller, logger);
		if (o9 == null)
			return;
		pause();

		/*
		 * Verify 6 unplaced (2 + 4) and 18 placed (5 + 13).
		 */
		if (!verifyEntryAndExit(ctg, unplacedOrderQty, entryFilled5,
				exitFilled5, buyPlaced5 + buyStop5, buyUnplaced5,
				controller, logger))
			return;

		/*
		 * Fill 15 contracts from the stop exit.
		 */
		final CVSOrder o10 = waitForFirstOrder(ctg3, controller, logger);
		if (o10 == null)
			return;
		final CVSOrder o11 =
				fillOrder(o10, stopFillQty2, controller, logger);
		if (o11 == null)
			return;
		pause();

		/*
		 * Verify 3 placed (0 + 3) and 9 stop.
		 */
		if (!verifyEntryAndExit(ctg, unplacedOrderQty, entryFilled6,
				exitFilled6, buyPlaced6 + buyStop6, buyUnplaced6,
				controller, logger))
			return;

		/*
		 * Fill 3 contracts from the profitable exit.
		 */
		final CVSOrder o12 = waitForFirstOrder(ctg2, controller, logger);
		if (o12 == null)
			return;
		final CVSOrder o13 =
				fillOrder(o12, profitableQty, controller, logger);
		if (o13 == null)
			return;
		pause();

		/*
		 * Verify nothing placed and 6 stop.
		 */
		if (!verifyEntryAndExit(ctg, unplacedOrderQty, entryFilled7,
				exitFilled7, buyPlaced7 + buyStop7, buyUnplaced7,
				controller, logger))
			return;

		/*
		 * Fill the rest of the source order.
		 */
		final CVSOrder o14 =
				fillOrder(o9, thirdFillQty, controller, logger);
		if (o14 == null)
			return;
		pause();

		/*
		 * Verify nothing unplaced and 6 placed (2 + 4).
		 */
		if (!verifyEntryAndExit(ctg, unplacedOrderQty, entryFilled8,
				exitFilled8, buyPlaced8 + buyStop8, buyUnplaced8,
				controller, logger))
			return;

		/*
		 * Fill the rest of the stop exit.
		 */
		final CVSOrder o15 = waitForFirstOrder(ctg3, controller, logger);
		if (o15 == null)
			return;
		final CVSOrder o16 =
				fillOrder(o15, stopFillQty3, controller, logger);
		if (o16 == null)
			return;
		pause();

		/*
		 * Verify everything is filled.
		 */
		if (!verifyEntryAndExit(ctg, unplacedOrderQty, entryFilled9,
				exitFilled9, buyPlaced9 + buyStop9, buyUnplaced9,
				controller, logger))
			return;

		/*
		 * Verify the whole thing is completed.
		 */
		if (!verifyStatus(ctg, OrderState2.COMPLETE_FILLED, controller, logger))
			return;

		/*
		 * Success!
		 */
		succeed("passed");
	}

}
