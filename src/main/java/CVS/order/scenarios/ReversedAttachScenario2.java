/*
 * Drives one sell limit order through a partial fill and a price replace, then attaches a reversed
 * trailing-stop-or-split-exit contingency. It then fills the entry order and, separately, the exit
 * orders of the profitable and trailing-stop members until every count reaches zero and the
 * contingency reports COMPLETE_FILLED. Exit orders are reached by fetching a member of the
 * contingency by OrderType and waiting for its first order; each member is fetched once and reused
 * for later fills. Nine groups of locals hold the expected counts, checked after attaching and
 * after each of the eight later fills. A market move of five ticks down and back up sits between
 * the fourth and fifth checks.
 */
package CVS.order.scenarios;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoTrailingStopOrSplitExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;
import CVS.order.Side;
import CVS.contract.Contract;

/**
 * The exit counts in the step text add up as follows: STOP fills of 10, 15 and 6 give 31, and
 * profitable fills of 2 and 3 give 5. Together 31 + 5 = 36, which is v9filledExit.
 */
public class ReversedAttachScenario2 extends OcoExitDescriptorBase
{
	public ReversedAttachScenario2()
	{
		super("LMT - M - attach reversed to a replaced partial filled order, " +
				"then fill order, fill placed, fill trailing stop, " +
				"then move market, then fill source, placed and stop orders until depleted");
		addStep("Order: Sell 20 @ASK + 100 ticks");
		addStep("Fill: +2");
		addStep("Replace: @ASK + 105 ticks");
		addStep("Attach: Trailing Stop @Ask + 170 ticks REVERSED, Split Profitable Exit @BID - 150 ticks, @BID - 170 ticks REVERSED");
		// 36 unplaced is twice the 18 lots left open on the entry after the first fill of 2, split
		// here as 12 + 24.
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
		addStep("Fill Trailing Stop: +10");
		addStep("Verify: Buy 24 unplaced (7 + 17)");
		addStep("Verify: Buy 0 placed");
		addStep("Verify: Buy 24 STOP");
		addStep("Verify: Entry 5 filled");
		addStep("Verify: Exit 10 STOP filled, (2 + 0) filled");
		addStep("Move market away: -5 ticks");
		addStep("Move market closer: +5 ticks");
		addStep("Fill Order: +10");
		addStep("Verify: Buy 6 unplaced (2 + 4)");
		addStep("Verify: Buy 18 placed (5 + 13)");
		addStep("Verify: Buy 24 STOP");
		addStep("Verify: Entry 15 filled");
		addStep("Verify: Exit 10 STOP filled, (2 + 0) filled");
		addStep("Fill Trailing Stop: +15");
		addStep("Verify: Buy 6 unplaced (2 + 4)");
		addStep("Verify: Buy 3 placed (0 + 3)");
		addStep("Verify: Buy 9 STOP");
		addStep("Verify: Entry 15 filled");
		addStep("Verify: Exit 25 STOP filled, (2 + 0) filled");
		addStep("Fill Profitable: +3");
		addStep("Verify: Buy 6 unplaced (2 + 4)");
		addStep("Verify: Buy 0 placed");
		addStep("Verify: Buy 6 STOP");
		addStep("Verify: Entry 15 filled");
		addStep("Verify: Exit 25 STOP filled, (2 + 3) filled");
		addStep("Fill Order: +3");
		addStep("Verify: Buy 0 unplaced");
		addStep("Verify: Buy 6 placed (2 + 4)");
		addStep("Verify: Buy 6 STOP");
		addStep("Verify: Entry 18 filled");
		addStep("Verify: Exit 25 STOP filled, (2 + 3) filled");
		addStep("Fill Trailing Stop: +6");
		addStep("Verify: Buy 0 unplaced");
		addStep("Verify: Buy 0 placed");
		addStep("Verify: Buy 0 STOP");
		addStep("Verify: Entry 18 filled");
		addStep("Verify: Exit 31 STOP filled, (2 + 3) filled");
		addStep("Verify: COMPLETED");
	}

	/**
	 * Each stage acts, calls pause(), then checks the contingency against one profile. The first
	 * null result or failed check ends the run without reporting "passed".
	 */
	@Override
	protected void execute(
		ContingencyController contingencyController,
		TestLogger testLogger)
	{
		// fall back to the default contract prefix when no default contract is set
		String contractName = "ECL1-";
		Contract defaultContract = OrderSlotRegistry.getInstance().getPrimary();
		if(defaultContract != null)
			contractName = defaultContract.getName();

		// Entry fills total 20 (2 before attaching, then 5, 10 and 3). Exit fills total 36
		// (profitable 2 and 3, trailing stop 10, 15 and 6).
		int quantity = 20;
		int placeTickProfile = 100;
		int replaceTickProfile1 = 105;
		int attachTrailingStop = 170;
		int attachProfitable = 150;
		int attachReversed = 170;
		int fillQtyBefore1stAdj = 2;
		int fillQtyBefore2ndAdj = 5;
		int fillQtyBefore3rdAdj = 2;
		int fillQtyBefore4thAdj = 10;
		int fillQtyBefore5thAdj = 10;
		int fillQtyBefore6thAdj = 15;
		int fillQtyBefore7thAdj = 3;
		int fillQtyBefore8thAdj = 3;
		int fillQtyBefore9thAdj = 6;

		// profile 1. before order fill
		int v1entryQty = 18;
		// Entry quantity 18 is 20 less the 2 filled before attaching, and unplaced 36 is twice
		// that. Placed and stop go in as one argument, 0 + 36 = 36.
		int v1filledEntry = 0;
		int v1filledExit = 0;
		int v1placed = 0;
		int v1unplaced = 36;
		int v1stop = 36;

		// profile 2. after order fill
		int v2entryQty = 18;
		// Filling 5 entry lots moves 10 exit lots (twice 5) from unplaced to placed, taking
		// unplaced from 36 to 26. Placed + stop is therefore 46.
		int v2filledEntry = 5;
		int v2filledExit = 0;
		int v2placed = 10;
		int v2unplaced = 26;
		int v2stop = 36;

		// profile 3. after 1st fill from Profitable
		int v3entryQty = 18;
		// A profitable fill of 2 drops placed from 10 to 8 and stop from 36 to 34, while
		// filledExit rises to 2.
		int v3filledEntry = 5;
		int v3filledExit = 2;
		int v3placed = 8;
		int v3unplaced = 26;
		int v3stop = 34;

		// profile 4. after fill from Trailing Stop
		int v4entryQty = 18;
		// filledExit 12 is the earlier 2 plus the trailing-stop fill of 10. Placed falls to 0, and
		// stop and unplaced both become 24.
		int v4filledEntry = 5;
		int v4filledExit = 12;
		int v4placed = 0;
		int v4unplaced = 24;
		int v4stop = 24;

		// profile 5. after fill of order again
		int v5entryQty = 18;
		// The entry fill of 10 takes filledEntry from 5 to 15 and moves placed from 0 to 18.
		int v5filledEntry = 15;
		int v5filledExit = 12;
		int v5placed = 18;
		int v5unplaced = 6;
		int v5stop = 24;

		// profile 6. after fill of Trailing stop again
		int v6entryQty = 18;
		int v6filledEntry = 15;
		// 27 = 12 + the trailing-stop fill of 15, and stop drops from 24 to 9.
		int v6filledExit = 27;
		int v6placed = 3;
		int v6unplaced = 6;
		int v6stop = 9;

		// profile 7. after fill of Profitable again
		int v7entryQty = 18;
		int v7filledEntry = 15;
		int v7filledExit = 30;
		int v7placed = 0;
		int v7unplaced = 6;
		int v7stop = 6;

		// profile 8. after fill of order at the end
		int v8entryQty = 18;
		// filledEntry now equals entryQty 18, so unplaced is 0.
		int v8filledEntry = 18;
		int v8filledExit = 30;
		int v8placed = 6;
		int v8unplaced = 0;
		int v8stop = 6;


		// profile 9. after fill of Trailing stop at the end
		int v9entryQty = 18;
		int v9filledEntry = 18;
		// filledExit 36 equals the starting unplaced 36 and every other count is 0, matching the
		// COMPLETE_FILLED status checked afterwards.
		int v9filledExit = 36;
		int v9placed = 0;
		int v9unplaced = 0;
		int v9stop = 0;

		if(loadAccount(contingencyController, testLogger) == null)
			return;

		Contract contract = loadContract(contractName, contingencyController, testLogger);
		if(contract == null)
			return;

		// Side is fixed to SELL, so each price calculation below takes its else branch.
		Side side = Side.SELL;

		PricesController pricesController = loadPricesController(
			side,
			contract,
			contingencyController,
			testLogger);

		if(pricesController == null)
			return;

		// start market
		pricesController.sendPending();

		// One snapshot prices the order, the replace and all three attach prices; later fills do
		// not read prices again.
		PriceSnapshot testPrices = pricesController.createSnapshot();
		if(testPrices == null)
			return; // error

		// place order
		double buyPrice = 0;
		if(side == Side.BUY)
			buyPrice = testPrices.getDisplayBid() -
				contract.getTickSize() * placeTickProfile;
		else
			buyPrice = testPrices.getDisplayAsk() +
				contract.getTickSize() * placeTickProfile;

		CVSOrder cvsOrder = placeOrder(
			side,
			quantity,
			contract,
			buyPrice,
			contingencyController,
			testLogger);

		if(cvsOrder == null)
			return; // error

		// fill order
		cvsOrder = fillOrder(
			cvsOrder,
			fillQtyBefore1stAdj,
			contingencyController,
			testLogger);

		if(cvsOrder == null)
			return; // error

		// replace order, just the price
		double replacePrice = 0;
		if(side == Side.BUY)
			replacePrice = testPrices.getDisplayBid() -
				contract.getTickSize() * replaceTickProfile1;
		else
			replacePrice = testPrices.getDisplayAsk() +
				contract.getTickSize() * replaceTickProfile1;

		cvsOrder = replaceOrderPrice(
			cvsOrder,
			replacePrice,
			contingencyController,
			testLogger);

		if(cvsOrder == null)
			return; // error

		// attach to cvsOrder trailing stop and profitable exit
		double trailingPrice = 0;
		if(side == Side.BUY)
			trailingPrice = testPrices.getDisplayAsk() -
				contract.getTickSize() * attachTrailingStop;
		else
			trailingPrice = testPrices.getDisplayBid() +
				contract.getTickSize() * attachTrailingStop;

		double profitablePrice = 0;
		if(side == Side.BUY)
			profitablePrice = testPrices.getDisplayAsk() +
				contract.getTickSize() * attachProfitable;
		else
			profitablePrice = testPrices.getDisplayBid() -
				contract.getTickSize() * attachProfitable;

		double reversedPrice = 0;
		if(side == Side.BUY)
			reversedPrice = testPrices.getDisplayAsk() +
				contract.getTickSize() * attachReversed;
		else
			reversedPrice = testPrices.getDisplayBid() -
				contract.getTickSize() * attachReversed;

		// Receives the same three prices and last price a standard attachment would, but goes
		// through createReversedDescriptor. With this descriptor the profiles expect 36 exit lots
		// against an 18-lot entry.
		OcoTrailingStopOrSplitExit descriptor = createReversedDescriptor(
			cvsOrder,
			trailingPrice,
			profitablePrice,
			reversedPrice,
			testPrices.getLast());

		if(descriptor == null)
			return; // error

		OrderContingency contingency = attachContingency(
			descriptor,
			cvsOrder,
			contingencyController,
			testLogger);
		if(contingency == null)
			return; // error

		// Checked straight after attaching, with no pause.
		if(!verifyEntryAndExit(
			contingency,
			v1entryQty,
			v1filledEntry,
			v1filledExit,
			v1placed + v1stop,
			v1unplaced,
			contingencyController,
			testLogger))
			return; // failed

		cvsOrder = fillOrder(
			cvsOrder,
			fillQtyBefore2ndAdj,
			contingencyController,
			testLogger);
		if(cvsOrder == null)
			return; // error

		// A single pause here; each later check follows two.
		pause();

		if(!verifyEntryAndExit(
			contingency,
			v2entryQty,
			v2filledEntry,
			v2filledExit,
			v2placed + v2stop,
			v2unplaced,
			contingencyController,
			testLogger))
			return; // failed

		// wait the profitable order to be available,
		// fill with 2 and verify
		OrderContingency profitable = fetchMember(
			contingency,
			OrderType.SPLIT_PROFITABLE_EXIT,
			contingencyController,
			testLogger);
		if(profitable == null)
			return; // error

		// The profitable member is fetched once and reused for the later profitable fill.
		// waitForFirstOrder is called again at each fill, so its exit order is looked up afresh
		// each time.
		CVSOrder exitOrder = waitForFirstOrder(
			profitable,
			contingencyController,
			testLogger);

		if(exitOrder == null)
			return; // error

		// exitOrder is reused for whichever exit member is being filled, while the entry order
		// stays in cvsOrder.
		exitOrder = fillOrder(
			exitOrder,
			fillQtyBefore3rdAdj,
			contingencyController,
			testLogger);
		if(exitOrder == null)
			return; // error

		pause();
		pause();

		if(!verifyEntryAndExit(
			contingency,
			v3entryQty,
			v3filledEntry,
			v3filledExit,
			v3placed + v3stop,
			v3unplaced,
			contingencyController,
			testLogger))
			return; // failed

		// wait to come available trailing stop exit, fill with 10

		OrderContingency trailing = fetchMember(
			contingency,
			OrderType.TRAILING_STOP_EXIT,
			contingencyController,
			testLogger);
		// The trailing-stop member is fetched once and reused by the three trailing fills that
		// follow (10, 15 and 6).
		if(trailing == null)
			return; // error

		exitOrder = waitForFirstOrder(
			trailing,
			contingencyController,
			testLogger);

		if(exitOrder == null)
			return; // error

		exitOrder = fillOrder(
			exitOrder,
			fillQtyBefore4thAdj,
			contingencyController,
			testLogger);
		if(exitOrder == null)
			return; // error

		pause();
		pause();

		if(!verifyEntryAndExit(
			contingency,
			v4entryQty,
			v4filledEntry,
			v4filledExit,
			v4placed + v4stop,
			v4unplaced,
			contingencyController,
			testLogger))
			return; // failed

		// move market 5 ticks away and 5 ticks back
		pause();

		// Five one-tick moves down then five up, each followed by two pauses and a log of the last
		// price, end back at the starting price. Nothing is placed, replaced or filled during the
		// moves.
		testLogger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " start moving:");
		testLogger.indentIn();
		int moves = 5;
		for(int i = 1; i <= moves; i++)
		{
			pricesController.adjustPrices(-1);
			pause();
			pause();
			testLogger.log("Market moved away 1 tick. mkt = " +
				pricesController.createSnapshot().getLast() + ". Order replaced - following the market.");
		}

		for(int i = 1; i <= moves; i++)
		{
			pricesController.adjustPrices(1);
			pause();
			pause();
			testLogger.log("Market moved closer 1 tick. mkt = " +
				pricesController.createSnapshot().getLast() + ". Order is waiting.");
		}
		testLogger.indentOut();
		testLogger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " stop moving.");
		pause();
		pause();

		// The entry reference kept from before the exit fills is filled again here; those exit
		// fills went through exitOrder and left cvsOrder unchanged.
		cvsOrder = fillOrder(
			cvsOrder,
			fillQtyBefore5thAdj,
			contingencyController,
			testLogger);
		if(cvsOrder == null)
			return; // error

		pause();
		pause();

		if(!verifyEntryAndExit(
			contingency,
			v5entryQty,
			v5filledEntry,
			v5filledExit,
			v5placed + v5stop,
			v5unplaced,
			contingencyController,
			testLogger))
			return; // failed

		exitOrder = waitForFirstOrder(
			trailing,
			contingencyController,
			testLogger);

		if(exitOrder == null)
			return; // error

		exitOrder = fillOrder(
			exitOrder,
			fillQtyBefore6thAdj,
			contingencyController,
			testLogger);
		if(exitOrder == null)
			return; // error

		pause();
		pause();

		if(!verifyEntryAndExit(
			contingency,
			v6entryQty,
			v6filledEntry,
			v6filledExit,
			v6placed + v6stop,
			v6unplaced,
			contingencyController,
			testLogger))
			return; // failed

		// wait to come available profitable exit
		// fill with 3

		exitOrder = waitForFirstOrder(
			profitable,
			contingencyController,
			testLogger);

		if(exitOrder == null)
			return; // error

		exitOrder = fillOrder(
			exitOrder,
			fillQtyBefore7thAdj,
			contingencyController,
			testLogger);
		if(exitOrder == null)
			return; // error

		pause();
		pause();

		if(!verifyEntryAndExit(
			contingency,
			v7entryQty,
			v7filledEntry,
			v7filledExit,
			v7placed + v7stop,
			v7unplaced,
			contingencyController,
			testLogger))
			return; // failed

		// fill the rest of the order with 3
		cvsOrder = fillOrder(
			cvsOrder,
			fillQtyBefore8thAdj,
			contingencyController,
			testLogger);
		if(cvsOrder == null)
			return; // error

		pause();
		pause();

		if(!verifyEntryAndExit(
			contingency,
			v8entryQty,
			v8filledEntry,
			v8filledExit,
			v8placed + v8stop,
			v8unplaced,
			contingencyController,
			testLogger))
			return; // failed

		// fill the trailing stop exit with 6
		exitOrder = waitForFirstOrder(
			trailing,
			contingencyController,
			testLogger);

		if(exitOrder == null)
			return; // error

		exitOrder = fillOrder(
			exitOrder,
			fillQtyBefore9thAdj,
			contingencyController,
			testLogger);
		if(exitOrder == null)
			return; // error

		pause();
		pause();

		if(!verifyEntryAndExit(
			contingency,
			v9entryQty,
			v9filledEntry,
			v9filledExit,
			v9placed + v9stop,
			v9unplaced,
			contingencyController,
			testLogger))
			return; // failed

		// On top of the counts, the contingency's state must be COMPLETE_FILLED before the run is
		// reported as passed.
		if(!verifyStatus(
			contingency,
			OrderState2.COMPLETE_FILLED,
			contingencyController,
			testLogger))
			return; // failed

		// Any earlier return skips both succeed and the cancelAll cleanup below.
		succeed("passed");

		// cancel all
		pricesController.cancelAll();
		pause();
		pause();
	}
}
