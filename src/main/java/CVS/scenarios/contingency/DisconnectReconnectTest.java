/*
 * Scripted scenario that builds a sell stop contingency and moves the simulated market away and
 * back. It then drops the connection, partly fills the placed order while offline, reconnects, and
 * checks the contingency's entry and exit counts before and after. Each step calls a base-class
 * helper and ends the run with a plain return when that helper yields null or false, so a step
 * runs only if every earlier one passed. One PricesController drives every price move and is
 * cancelled at the end.
 */
package CVS.scenarios.contingency;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.TriggerOrder;
import CVS.orderentry2.AccountDescription;

public class DisconnectReconnectTest extends TrailingStopScenarioBase
{
	/**
	 * The strings given to appendLog list the expected steps in the same order that execute
	 * carries them out.
	 */
	public DisconnectReconnectTest()
	{
		super("D - create the contingency, then move market, disconnect, fill placed, reconnect");
		appendLog("Create: Sell 5 @ASK - 100 ticks STOP");
		appendLog("Move market away: +10 ticks");
		appendLog("Move market closer: -10 ticks");
		appendLog("Verify: Buy 5 STOP");
		appendLog("Verify: Entry 0 / 5 filled");
		appendLog("Verify: Exit 0 / 5 filled");
		appendLog("Disconnect");
		appendLog("Fill Placed: +2");
		appendLog("Reconnect");
		appendLog("Verify: Buy 3 STOP");
		appendLog("Verify: Entry 0 / 5 filled");
		appendLog("Verify: Exit 2 / 5 filled");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger log)
	{
		// Fallback name, used only when the registry has no primary contract.
		String asset = "ECL1-";
		Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null)
			asset = primary.getName();
		
		Side dir = Side.SELL;
		int qty = 5;
		int fillQty = 2;
		int offsetTicks = 100;
		int entryTotal = 5;
		int entryFilled = 0;
		int exitTotal = 5;
		int exitFilled = 0;
		// Expected values after the 2-lot fill: 5 - 2 = 3 still working, with 2 already filled on
		// the exit side.
		int newQty = 3;
		int newEntryFilled = 0;
		int newExitTotal = 3;
		int newExitFilled = 2;

		AccountDescription account = loadAccount(controller, log);
		if (account == null)
			return;

		Contract contract = loadContract(asset, controller, log);
		if (contract == null)
			return;

		PricesController pricesController = loadPricesController(dir, contract, controller, log);
		if (pricesController == null)
			return;

		pricesController.sendPending();
		PriceSnapshot prices = pricesController.createSnapshot();
		if (prices == null)
			return;

		// For SELL the trigger sits below the bid, so a bid of 50.00 with a tick of 0.01 gives
		// 50.00 - 0.01 * 100 = 49.00. For BUY it sits the same distance above the ask.
		double triggerPrice = dir == Side.BUY ? prices.getDisplayAsk() + contract.getTickSize() * offsetTicks : prices.getDisplayBid() - contract.getTickSize() * offsetTicks;
		TriggerOrder stopOrder = createStopDescriptor(account, dir, qty, contract, triggerPrice, prices.getLast());
		if (stopOrder == null)
			return;

		OrderContingency contingency = createContingency(account, stopOrder, controller, log);
		if (contingency == null)
			return;

		pause();
		pause();

		log.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " start moving:");
		log.indentIn();

		// Five steps of 2 make the +10 move listed in the constructor, and the second loop takes
		// it back by the same amount.
		for(int i = 0; i < 5; i++)
		{
			pricesController.adjustPrices(2);
			pause();
			pause();

			log.log("Market moved away 2 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order replaced - following the market.");
		}
		for(int i = 0; i < 5; i++)
		{
			pricesController.adjustPrices(-2);
			pause();
			pause();

			log.log("Market moved closer 2 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order is waiting.");
		}
		log.indentOut();
		log.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " stop moving.");

		pause();
		pause();

		if (!verifyEntryAndExitPlaced(contingency, entryTotal, entryFilled, exitTotal, exitFilled, controller, log))
			return;

		// The first placed order is the one that gets partly filled later.
		CVSOrder exitOrder = waitForFirstOrder(contingency, controller, log);
		if (exitOrder == null)
			return;

		if (!disconnect(controller, log))
		{
			return;
		}

		pause();

		// The fill happens while disconnected, so the contingency can only see the 2-lot fill
		// after reconnecting.
		CVSOrder filledLeg = fillOrder(exitOrder, fillQty, controller, log);
		if (filledLeg == null)
		{
			// Reconnect before leaving so that a failed fill does not leave the connection down.
			reconnect(controller, log);
			return;
		}

		pause();
		pause();

		if (!reconnect(controller, log))
		{
			return;
		}

		pause();
		
		// Checks the post-fill numbers: 3 remaining, entry 0 filled, exit 3 total with 2 filled.
		if (!verifyEntryAndExitPlaced(contingency, newQty, newEntryFilled, newExitTotal, newExitFilled, controller, log))
			return;

		succeed("passed");
		
		pause();
		
		// Only reached after success, since every early return skips this cancel.
		pricesController.cancelAll();
		
		pause();
		pause();
	}
}
