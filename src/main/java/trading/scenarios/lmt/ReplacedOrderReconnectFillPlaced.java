/*
 * Extends the replaced-order reconnect scenario for a sell order through two more fills after
 * reconnecting, first on the entry and then on the profitable exit, and checks the contingency
 * after each one. execute loads the account, contract and price controller and takes one snapshot
 * from which every price is offset. It then places the order, fills it, replaces it and attaches
 * the trailing-stop-or-profitable-exit contingency, and that contingency is passed to every
 * verification. A null or false result from any helper stops the run before succeed. Failures
 * after the disconnect reconnect before returning.
 */
package trading.scenarios.lmt;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoTrailingStopOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.order.Side;
import CVS.contract.Contract;

public class ReplacedOrderReconnectFillPlaced extends TrailingStopExitScenario {

	public ReplacedOrderReconnectFillPlaced() {
		// Compared with the K scenario, the only extra steps are the final placed fill of 2 and
		// the fifth set of counts.
		super("LMT - L - attach to replaced partial filled order, then fill order, disconnect, fill order, fill placed, fill trailing stop, reconnect, fill order, fill placed");
		addStep("Order: Sell 20 @ASK + 100 ticks");
		addStep("Fill: +2");
		addStep("Replace: @ASK + 105 ticks");
		addStep("Attach: Trailing Stop @Ask + 170 ticks, Profitable @BID - 150 ticks");
		addStep("Verify: Buy 18 unplaced");
		addStep("Verify: Buy 0 placed");
		addStep("Verify: Buy 18 STOP");
		addStep("Verify: Entry 0 filled");
		addStep("Verify: Exit 0 filled");
		addStep("Fill Order: +3");
		addStep("Verify: Buy 15 unplaced");
		addStep("Verify: Buy 3 placed");
		addStep("Verify: Buy 18 STOP");
		addStep("Verify: Entry 3 filled");
		addStep("Verify: Exit 0 filled");
		addStep("Move market away: -5 ticks");
		addStep("Move market closer: +5 ticks");
		addStep("Disconnect");
		addStep("Fill Order: +1");
		addStep("Fill Placed: +2");
		addStep("Fill Trailing Stop: +10");
		addStep("Reconnect");
		addStep("Verify: Buy 6 unplaced");
		addStep("Verify: Buy 0 placed");
		addStep("Verify: Buy 6 STOP");
		addStep("Verify: Entry 4 filled");
		addStep("Verify: Exit 12 filled");
		addStep("Fill Order: +10");
		addStep("Verify: Buy 4 unplaced");
		addStep("Verify: Buy 2 placed");
		addStep("Verify: Buy 6 STOP");
		addStep("Verify: Entry 14 filled");
		addStep("Verify: Exit 12 filled");
		addStep("Fill Placed: +2");
		addStep("Verify: Buy 4 unplaced");
		addStep("Verify: Buy 0 placed");
		addStep("Verify: Buy 4 STOP");
		addStep("Verify: Entry 14 filled");
		addStep("Verify: Exit 14 filled");
	}
	
	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {
		String contractName = "ECL1-";
		Contract contract = OrderSlotRegistry.getInstance().getPrimary();
		if (contract != null) {
			contractName = contract.getName();
		}
		// Because side is SELL, the entry price is the ask plus a tick offset; with an ask of
		// 20.00 and a tick of 0.05 that is 25.00, replaced at 25.25.
		final Side side = Side.SELL;
		final int contracts = 20;
		final int subContracts = 2;
		final int moreSubContracts = 3;
		final int evenMoreSubContracts = 1;
		final int reconnectedSubContracts = 10;
		final int defaultSubContracts1 = 2;
		// The 2 contracts filled on the profitable-exit order after reconnect, in addition to the
		// 2 filled on it while offline.
		final int placedSubContracts = 2;
		final int defaultSubContracts2 = 10;
		
		final int defaultTicks = 100;
		final int starterTicks = 105;
		final int enterRatio = 170;
		final int exitRatio = 150;
		
		// The contingency tracks 18 of the 20 because 2 fill before the attach; placed and stop go
		// in as one sum, 0 + 18 here.
		final int expTotal1 = 18;
		final int expEntryFilled1 = 0;
		final int expExitFilled1 = 0;
		final int expPlaced1 = 0;
		final int expUnplaced1 = 18;
		final int expStop1 = 18;

		final int expTotal2 = 18;
		final int expEntryFilled2 = 3;
		final int expExitFilled2 = 0;
		final int expPlaced2 = 3;
		final int expUnplaced2 = 15;
		final int expStop2 = 18;

		// Offline, 1 entry and 2 + 10 exit contracts fill: entry 4, exit 12, with 6 left unplaced
		// and stopped.
		final int expTotal3 = 18;
		final int expEntryFilled3 = 4;
		final int expExitFilled3 = 12;
		final int expPlaced3 = 0;
		final int expUnplaced3 = 6;
		final int expStop3 = 6;

		// After the fill of 10 on the entry, entry is 14; of the 6 open exit contracts 2 are
		// placed and 4 unplaced, so the sum is 2 + 6.
		final int expTotal4 = 18;
		final int expEntryFilled4 = 14;
		final int expExitFilled4 = 12;
		final int expPlaced4 = 2;
		final int expUnplaced4 = 4;
		final int expStop4 = 6;

		// Filling the 2 placed contracts brings exit to 12 + 2 = 14, placed to 0 and stop to 4, so
		// the sum passed is 0 + 4.
		final int expTotal5 = 18;
		final int expEntryFilled5 = 14;
		final int expExitFilled5 = 14;
		final int expPlaced5 = 0;
		final int expUnplaced5 = 4;
		final int expStop5 = 4;
		
		if (loadAccount(controller, logger) == null) {
			return;
		}

		Contract contract1 = loadContract(contractName, controller, logger);
		if (contract1 == null) {
			return;
		}

		PricesController pricesController = loadPricesController(side, contract1, controller, logger);
		if (pricesController == null) {
			return;
		}

		pricesController.sendPending();
		PriceSnapshot priceSnap = pricesController.createSnapshot();
		if (priceSnap == null) {
			return;
		}

		CVSOrder cvsOrder = placeOrder(side, contracts, contract1,
				side.equals(Side.BUY)
						? priceSnap.getDisplayBid() - contract1.getTickSize() * defaultTicks
						: priceSnap.getDisplayAsk() + contract1.getTickSize() * defaultTicks,
				controller, logger);
		if (cvsOrder == null) {
			return;
		}

		CVSOrder cvsOrder1 = fillOrder(cvsOrder, subContracts, controller, logger);
		if (cvsOrder1 == null) {
			return;
		}
		
		CVSOrder cvsOrder2 = replaceOrderPrice(cvsOrder1,
				side.equals(Side.BUY)
						? priceSnap.getDisplayBid() - contract1.getTickSize() * starterTicks
						: priceSnap.getDisplayAsk() + contract1.getTickSize() * starterTicks,
				controller, logger);
		if (cvsOrder2 == null) {
			return;
		}

		// With a bid of 20.00 and a tick of 0.05 the two levels are 28.50 (+170 ticks) and 12.50
		// (−150 ticks).
		OcoTrailingStopOrProfitableExit ocoTrlStpProf = createStandardDescriptor(cvsOrder2,
				side.equals(Side.BUY)
						? priceSnap.getDisplayAsk() - contract1.getTickSize() * enterRatio
						: priceSnap.getDisplayBid() + contract1.getTickSize() * enterRatio,
				side.equals(Side.BUY)
						? priceSnap.getDisplayAsk() + contract1.getTickSize() * exitRatio
						: priceSnap.getDisplayBid() - contract1.getTickSize() * exitRatio,
				priceSnap.getLast());
		if (ocoTrlStpProf == null) {
			return;
		}
		
		OrderContingency orderContingency = attachContingency(ocoTrlStpProf, cvsOrder2, controller, logger);
		if (orderContingency == null) {
			return;
		}
		
		// placed and stop quantities are verified as one sum
		if (verifyEntryAndExit(
				orderContingency, 
				expTotal1, expEntryFilled1, 
				expExitFilled1, expPlaced1 + expStop1, 
				expUnplaced1,
                controller, logger) == false) {
			return;
		}

		CVSOrder cvsOrder3 = fillOrder(cvsOrder2, moreSubContracts, controller, logger);
		if (cvsOrder3 == null) {
			return;
		}
		pause();
		pause();

		if (verifyEntryAndExit(
				orderContingency, 
				expTotal2, expEntryFilled2, 
				expExitFilled2, expPlaced2 + expStop2, 
				expUnplaced2,
                controller, logger) == false) {
			return;
		}

		pause();

		logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " start moving:");
		logger.indentIn();

		// Down 5 ticks then up 5 ticks, with two pauses per tick, leaving the last price where it
		// began.
		for (int i = 0; i < 5; i++) {
			pricesController.adjustPrices(-1);
			pause();
			pause();
			logger.log(
					"Market moved away 1 tick. mkt = " + pricesController.createSnapshot().getLast() + ". Order replaced - following the market.");
		}

		for (int i = 0; i < 5; i++) {
			pricesController.adjustPrices(1);
			pause();
			pause();
			logger.log(
					"Market moved closer 1 tick. mkt = " + pricesController.createSnapshot().getLast() + ". Order is waiting.");
		}

		logger.indentOut();
		logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " stop moving.");
		pause();
		pause();

		// The order taken from the PROFITABLE_EXIT member here is filled by 2 offline; the same
		// member is queried again later.
		OrderContingency stopOrder = fetchMember(orderContingency, OrderType.PROFITABLE_EXIT, controller, logger);
		if (stopOrder == null) {
			return;
		}

		CVSOrder stpOrder = waitForFirstOrder(stopOrder, controller, logger);
		if (stpOrder == null) {
			return;
		}

		OrderContingency traingingOrder = fetchMember(orderContingency, OrderType.TRAILING_STOP_EXIT, controller,
				logger);
		if (traingingOrder == null) {
			return;
		}

		CVSOrder triOrder = waitForFirstOrder(traingingOrder, controller, logger);
		if (triOrder == null) {
			return;
		}
		// at this point we've supposedly created a bracket order
		// that is waiting in the queue. Let's disconnect just to test the waters...
		if (disconnect(controller, logger) == false) {
			return;
		}
		pause();
		pause();

		// populate that still unfilled order
		CVSOrder cvsOrder4 = fillOrder(cvsOrder3, evenMoreSubContracts, controller, logger);
		if (cvsOrder4 == null) {
			reconnect(controller, logger);
			return;
		}
		pause();
		pause();

		cvsOrder3 = fillOrder(stpOrder, defaultSubContracts1, controller, logger);
		if (cvsOrder3 == null) {
			reconnect(controller, logger);
			return;
		}
		pause();
		pause();

		cvsOrder3 = fillOrder(triOrder, defaultSubContracts2, controller, logger);
		if (cvsOrder3 == null) {
			reconnect(controller, logger);
			return;
		}
		pause();
		pause();
		// reconnect quietly
		if (reconnect(controller, logger) == false) {
			return;
		}
		pause();
		pause();
		pause();

		if (verifyEntryAndExit(
				orderContingency, 
				expTotal3, expEntryFilled3, 
				expExitFilled3, expPlaced3 + expStop3, 
				expUnplaced3,
                controller, logger) == false) {
			return;
		}
		// This fill of 10 goes to the entry order held in cvsOrder4.
		cvsOrder3 = fillOrder(cvsOrder4, reconnectedSubContracts, controller, logger);
		if (cvsOrder3 == null) {
			return;
		}

		pause();
		pause();
		if (verifyEntryAndExit(
				orderContingency, 
				expTotal4, expEntryFilled4, 
				expExitFilled4, expPlaced4 + expStop4, 
				expUnplaced4,
                controller, logger) == false) {
			return;
		}

		// The profitable-exit member is asked for its first order again instead of reusing
		// stpOrder, and that order takes the final fill of 2.
		CVSOrder cvsOrder5 = waitForFirstOrder(stopOrder, controller, logger);
		if (cvsOrder5 == null) {
			return;
		}
		cvsOrder3 = fillOrder(cvsOrder5, placedSubContracts, controller, logger);
		if (cvsOrder3 == null) {
			return;
		}
		pause();
		pause();
		if (verifyEntryAndExit(
				orderContingency, 
				expTotal5, expEntryFilled5, 
				expExitFilled5, expPlaced5 + expStop5, 
				expUnplaced5,
                controller, logger) == false) {
			return;
		}
		// cancelAll runs only when all five checks have passed.
		succeed("passed");
		pricesController.cancelAll();
		pause();
		pause();
	}

}
