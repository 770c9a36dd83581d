/*
 * Scenario that partly fills the exit order of a sell stop contingency and checks that the
 * remaining quantity carries on. After two upward price steps it checks the untouched counts. It
 * then fills 2 of 5 and checks that 3 remain with 2 filled. Finally it moves the price up two more
 * steps and repeats that same check, so the second move must leave the quantities unchanged. Any
 * helper failure ends the run with an early return, which also skips the final cancelAll.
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

public class PartialFillCancelTest extends TrailingStopScenarioBase
{
	public PartialFillCancelTest()
	{
		super("F - move market, create partial fill, then move market to trigger cxlr");
		appendLog("Create: Sell 5 @ASK - 100 ticks STOP");
		appendLog("Move market away: +4 ticks");
		appendLog("Partial fill: +2");
		appendLog("Verify: Sell 3");
		appendLog("Verify: Exit 2 filled");
		appendLog("Move market away: +4 ticks");
		appendLog("Verify: Buy 3 STOP");
		appendLog("Verify: Exit 2 filled");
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
		// 2 of the 5 lots get filled, which leaves newQty = 5 - 2 = 3 and newExitFilled = 2.
		int fillQty = 2;
		int offsetTicks = 100;
		int entryTotal = 5;
		int exitTotal = 5;
		int exitFilled = 0;
		int newQty = 3;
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

		// For SELL this is the bid minus 100 tick sizes, so a bid of 50.00 with a tick of 0.01
		// gives 49.00.
		double triggerPrice = dir == Side.BUY ? prices.getDisplayAsk() + contract.getTickSize() * offsetTicks : prices.getDisplayBid() - contract.getTickSize() * offsetTicks;
		TriggerOrder stopOrder = createStopDescriptor(account, dir, qty, contract, triggerPrice, prices.getLast());
		if (stopOrder == null)
			return;

		OrderContingency contingency = createContingency(account, stopOrder, controller, log);
		if (contingency == null)
			return;

		pause();

		log.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " start moving:");
		log.indentIn();

		// Two steps of 2 make the +4 move listed in the constructor.
		for(int i = 0; i < 2; i++)
		{
			pricesController.adjustPrices(2);
			pause();
			pause();

			log.log("Market moved away 2 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order replaced - following the market.");
		}
		log.indentOut();
		log.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " stop moving.");

		pause();
		pause();

		// The entry filled count is passed as a literal 0 here and in both later checks.
		if (!verifyEntryAndExitPlaced(contingency, entryTotal, 0, exitTotal, exitFilled, controller, log))
			return;

		CVSOrder exitOrder = waitForFirstOrder(contingency, controller, log);
		if (exitOrder == null)
			return;

		// The pauses run before the null check, so the wait happens even when the fill fails.
		CVSOrder filledOrder = fillOrder(exitOrder, fillQty, controller, log);
		pause();
		pause();
		
		if (filledOrder == null)
			return;

		// Fetched again only as a wait for an order after the fill. The result is used only for
		// its null check.
		exitOrder = waitForFirstOrder(contingency, controller, log);
		if (exitOrder == null)
			return;
		
		if (!verifyEntryAndExitPlaced(contingency, newQty, 0, newExitTotal, newExitFilled, controller, log))
			return;
		
		log.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " start moving:");
		log.indentIn();

		for(int i = 0; i < 2; i++)
		{
			pricesController.adjustPrices(2);
			pause();
			pause();

			log.log("Market moved away 2 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order replaced - following the market.");
		}
		log.indentOut();
		log.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " stop moving.");

		pause();
		pause();

		
		// Same expected numbers as before this move, so the move must keep 3 remaining with 2
		// filled.
		if (!verifyEntryAndExitPlaced(contingency, newQty, 0, newExitTotal, newExitFilled, controller, log))
			return;
		
		succeed("passed");
		
		pause();
		
		// Only reached after success, since every early return skips this cancel.
		pricesController.cancelAll();
		
		pause();
		pause();
	}
}
