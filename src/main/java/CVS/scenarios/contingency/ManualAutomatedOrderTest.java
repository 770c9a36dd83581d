/*
 * Scenario that checks whether the orders a sell stop contingency places are flagged manual or
 * automated. The first placed order must be manual. After each of five upward price steps, the
 * order the contingency holds at that point is fetched again. It is checked as manual when
 * ContingencyManager reports enabled and as automated otherwise. The market is then moved back
 * down and the entry and exit counts are verified. Any failed helper ends the run with an early
 * return, so cancelAll runs only on the success path.
 */
package CVS.scenarios.contingency;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency2.ContingencyManager;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.TriggerOrder;
import CVS.orderentry2.AccountDescription;

public class ManualAutomatedOrderTest extends TrailingStopScenarioBase
{
	public ManualAutomatedOrderTest()
	{
		super("H - Manual/Automatic orders verification");
		appendLog("Create: Sell 5 @ASK - 100 ticks STOP");
		appendLog("Verify if the order is manual: isManual = true");
		appendLog("Move market away: +10 ticks");
		appendLog("Verify if the 5 orders are manual, if Allow Interaction is ON: isManual = true");
		appendLog("Verify if the 5 orders are automated, if Allow Interaction is OFF: isAutomated = true");
		appendLog("Move market closer: -10 ticks");
		appendLog("Verify: Buy 5 STOP");
		appendLog("Verify: Entry 0 / 5 filled");
		appendLog("Verify: Exit 0 / 5 filled");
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
		int offsetTicks = 100;
		int entryTotal = 5;
		int entryFilled = 0;
		int exitTotal = 5;
		int exitFilled = 0;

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

		// For SELL this is the bid minus 100 tick sizes, so a bid of 50.00 with a tick of 0.01
		// gives 49.00. For BUY it is the ask plus the same distance.
		double triggerPrice = dir == Side.BUY ? prices.getDisplayAsk() + contract.getTickSize() * offsetTicks : prices.getDisplayBid() - contract.getTickSize() * offsetTicks;
		TriggerOrder stopOrder = createStopDescriptor(account, dir, qty, contract, triggerPrice, prices.getLast());
		if (stopOrder == null)
			return;

		OrderContingency contingency = createContingency(account, stopOrder, controller, log);
		if (contingency == null)
			return;

		pause();
		pause();

		// This first check runs on the order placed right after creation, before any price move.
		CVSOrder exitOrder = waitForFirstOrder(contingency, controller, log);
		if (exitOrder == null)
			return;

		if (!verifyManual(exitOrder, log))
		{
			return;
		}

		pause();

		log.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " start moving:");
		log.indentIn();

		// Five steps of 2 make the +10 move listed in the constructor, with a flag check after
		// every step.
		for(int i = 0; i < 5; i++)
		{
			pricesController.adjustPrices(2);
			pause();
			pause();

			log.log("Market moved away 2 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order replaced - following the market.");
			
			pause();
			
			// Fetched again on each step so the flag is read from the order that is current after
			// the replace. A null here ends the run partway through the loop.
			exitOrder = waitForFirstOrder(contingency, controller, log);
			if (exitOrder == null)
				return;
			
			boolean ret;

			// replaced orders are expected to stay manual only while interaction is allowed
			if (ContingencyManager.getInstance().isEnabled())
				ret = verifyManual(exitOrder, log);
			else
				ret = verifyAutomated(exitOrder, log);
			
			if (!ret)
				return;
		}
		// No flag checks on the way back, where the log text expects the order to wait while the
		// market returns.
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

		// No order has filled yet, so both sides are expected at 0 of 5.
		if (!verifyEntryAndExitPlaced(contingency, entryTotal, entryFilled, exitTotal, exitFilled, controller, log))
			return;

		succeed("passed");
		
		pause();
		
		// Only reached after success, since every early return skips this cancel.
		pricesController.cancelAll();
		
		pause();
		pause();
	}
}
