/*
 * Drives one sell limit order through partial fills and price replaces, attaches a standard
 * trailing-stop-or-split-exit contingency to it, then keeps replacing and filling the entry order
 * while checking the contingency's counts after each stage. The constructor records a readable
 * step list, and execute does the work through inherited helpers. Each helper result is checked,
 * and a null or failed verification ends the run before succeed is called. All order and
 * attachment prices come from one price snapshot taken right after the price feed is started.
 */
package CVS.order.scenarios;

import CVS.contingency.OrderContingency;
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
 * The step strings mirror the quantities and tick offsets that execute sets as locals. Execute
 * never reads them, so a change to one needs the matching change by hand in the other.
 */
public class AttachReplaceScenario extends OcoExitDescriptorBase
{
	public AttachReplaceScenario()
	{
		super("LMT - N - attach to replaced partial filled order, " +
				"then replace order, fill order, " +
				"then move market, replace order, fill order");
		addStep("Order: Sell 20 @ASK + 100 ticks");
		addStep("Fill: +2");
		addStep("Replace: @ASK + 105 ticks");
		addStep("Fill: +3");
		addStep("Replace: @ASK + 103 ticks");
		addStep("Attach: Trailing Stop @Ask + 170 ticks, Split Profitable Exit @BID - 150 ticks, @BID - 170 ticks");
		// The bracketed split (5 + 10) adds up to the 15 lots still open on the entry: 20 ordered,
		// less the 2 and 3 filled before attaching.
		addStep("Verify: Buy 15 unplaced (5 + 10)");
		addStep("Verify: Buy 0 placed");
		addStep("Verify: Buy 15 STOP");
		addStep("Verify: Entry 0 filled");
		addStep("Verify: Exit 0 filled");
		addStep("Replace: @ASK + 102 ticks");
		addStep("Verify: Buy 15 unplaced (5 + 10)");
		addStep("Verify: Buy 0 placed");
		addStep("Verify: Buy 15 STOP");
		addStep("Verify: Entry 0 filled");
		addStep("Verify: Exit 0 filled");
		addStep("Fill: +3");
		addStep("Verify: Buy 12 unplaced (4 + 8)");
		addStep("Verify: Buy 3 placed (1 + 2)");
		addStep("Verify: Buy 15 STOP");
		addStep("Verify: Entry 3 filled");
		addStep("Verify: Exit 0 filled");
		addStep("Move market away: -5 ticks");
		addStep("Move market closer: +5 ticks");
		addStep("Replace: @ASK + 105 ticks");
		addStep("Verify: Buy 12 unplaced (4 + 8)");
		addStep("Verify: Buy 3 placed (1 + 2)");
		addStep("Verify: Buy 15 STOP");
		addStep("Verify: Entry 3 filled");
		addStep("Verify: Exit 0 filled");
		addStep("Fill: +2");
		addStep("Verify: Buy 10 unplaced (4 + 6)");
		addStep("Verify: Buy 5 placed (1 + 4)");
		addStep("Verify: Buy 15 STOP");
		addStep("Verify: Entry 5 filled");
		addStep("Verify: Exit 0 filled");
	}

	/**
	 * Runs place, fill, replace, fill, replace and attach. It then verifies after a replace, after
	 * a fill, after a market round trip plus replace, and after a final fill. Each check after the
	 * first follows two pause() calls.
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

		// Fills before attachment total 5 (2 + 3), leaving 15 of the 20 open. The later fills add
		// 3 and 2, taking the entry to 5 filled out of 15.
		int quantity = 20;
		int fillQtyBefore1stAdj = 2;
		int fillQtyBefore2ndAdj = 3;
		int fillQtyBefore3rdAdj = 3;
		int fillQtyBefore4thAdj = 2;

		// Offsets are in ticks and are multiplied by contract.getTickSize() below. With side SELL,
		// each replace prices at the snapshot ask plus this many ticks; for example, 105 ticks of
		// 0.01 gives ask + 1.05.
		int placeTickProfile = 100;
		int replaceTickProfile1 = 105;
		int replaceTickProfile2 = 103;
		int replaceTickProfile3 = 102;
		int replaceTickProfile4 = 105;
		// For a sell entry the trailing stop sits above the bid (bid + 170 ticks), and both split
		// exits sit below it (bid - 150 and bid - 170 ticks).
		int attachTrailingStop = 170;
		int attachProfitable = 150;
		int attachReversed = 170;

		// profiles 1: after attachments
		int v1entryQty = 15;
		// Entry quantity 15 is 20 minus the 5 filled before attaching. Placed and stop are passed
		// to verifyEntryAndExit as one combined argument, here 0 + 15 = 15.
		int v1filledEntry = 0;
		int v1filledExit = 0;
		int v1placed = 0;
		int v1unplaced = 15;
		int v1stop = 15;

		// profiles 2: after replaces
		int v2entryQty = 15;
		int v2filledEntry = 0;
		int v2filledExit = 0;
		int v2placed = 0;
		int v2unplaced = 15;
		int v2stop = 15;

		// profiles 3: after fills
		int v3entryQty = 15;
		// After the fill of 3, filled entry is 3, unplaced drops from 15 to 12 and placed rises to
		// 3. Placed + stop therefore becomes 18 while stop stays at 15.
		int v3filledEntry = 3;
		int v3filledExit = 0;
		int v3placed = 3;
		int v3unplaced = 12;
		int v3stop = 15;

		// profiles 4: after market move and replace
		int v4entryQty = 15;
		int v4filledEntry = 3;
		int v4filledExit = 0;
		int v4placed = 3;
		int v4unplaced = 12;
		int v4stop = 15;

		// profiles 5: after last fill
		int v5entryQty = 15;
		// After the final fill of 2, filled entry is 5, unplaced is 10 and placed is 5, giving
		// placed + stop = 20.
		int v5filledEntry = 5;
		int v5filledExit = 0;
		int v5placed = 5;
		int v5unplaced = 10;
		int v5stop = 15;

		// Only a null result is tested here; a missing account stops the scenario before anything
		// is placed.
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

		// Taken once and reused for every later price, including the replace after the market
		// moves. Those moves end where they began (5 ticks down, then 5 up), so the snapshot still
		// matches the starting market.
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

		// replace order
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

		// additional fill
		cvsOrder = fillOrder(
			cvsOrder,
			fillQtyBefore2ndAdj,
			contingencyController,
			testLogger);

		if(cvsOrder == null)
			return; // error

		// additional replace
		replacePrice = 0;
		if(side == Side.BUY)
			replacePrice = testPrices.getDisplayBid() -
				contract.getTickSize() * replaceTickProfile2;
		else
			replacePrice = testPrices.getDisplayAsk() +
				contract.getTickSize() * replaceTickProfile2;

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

		// Built from the current cvsOrder, which is the order returned by the second replace,
		// because every helper result overwrites the cvsOrder reference.
		OcoTrailingStopOrSplitExit descriptor = createStandardDescriptor(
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

		// This first check runs right after attaching with no pause, using the profile 1 values.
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

		// replace order after attach
		replacePrice = 0;
		if(side == Side.BUY)
			replacePrice = testPrices.getDisplayBid() -
				contract.getTickSize() * replaceTickProfile3;
		else
			replacePrice = testPrices.getDisplayAsk() +
				contract.getTickSize() * replaceTickProfile3;

		cvsOrder = replaceOrderPrice(
			cvsOrder,
			replacePrice,
			contingencyController,
			testLogger);

		if(cvsOrder == null)
			return; // error

		// Two pause() calls separate the replace from the check, here and after every later
		// action.
		pause();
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

		// and now fill the order with 3
		cvsOrder = fillOrder(
			cvsOrder,
			fillQtyBefore3rdAdj,
			contingencyController,
			testLogger);
		if(cvsOrder == null)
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

		// move market 5 ticks away and 5 ticks back
		pause();

		// Each adjustPrices call moves the feed by one tick and is followed by two pauses and a
		// log of the new last price. Five moves down then five up give a net change of 0.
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

		// replace order again
		replacePrice = 0;
		// Priced from the original snapshot, so this yields the same ask + 105 ticks as the first
		// replace.
		if(side == Side.BUY)
			replacePrice = testPrices.getDisplayBid() -
				contract.getTickSize() * replaceTickProfile4;
		else
			replacePrice = testPrices.getDisplayAsk() +
				contract.getTickSize() * replaceTickProfile4;

		cvsOrder = replaceOrderPrice(
			cvsOrder,
			replacePrice,
			contingencyController,
			testLogger);

		if(cvsOrder == null)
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

		// and now fill the order with 2
		cvsOrder = fillOrder(
			cvsOrder,
			fillQtyBefore4thAdj,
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

		// Reached only when all five checks pass. cancelAll and its pauses run after success is
		// reported, and every early return above skips them.
		succeed("passed");

		// cancel all
		pricesController.cancelAll();
		pause();
		pause();
	}
}
