/*
 * Scenario that creates a sell stop contingency, moves the simulated market up ten and back down
 * ten, then saves the contingency to XML and loads it back. The loaded contingency must still show
 * 5 of 5 unfilled on both entry and exit. Each step uses a base-class helper and ends the run with
 * an early return on null or false, so the final cancelAll runs only after success.
 */
package CVS.scenarios.contingency;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.order.algo.TriggerOrder;
import CVS.orderentry2.AccountDescription;
import CVS.xml.XmlNode;

public class SaveLoadTest extends TrailingStopScenarioBase
{
	public SaveLoadTest()
	{
		super("E - create the contingency, then move market, save, load");
		appendLog("Create: Sell 5 @ASK - 100 ticks STOP");
		appendLog("Move market away: +10 ticks");
		appendLog("Move market closer: -10 ticks");
		appendLog("Save");
		appendLog("Load");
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

		// Five steps of 2 make the +10 move listed in the constructor, and the second loop takes
		// it back.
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

		// No counts are checked before saving. The only verification runs on the loaded copy.
		XmlNode node = saveContingency(contingency, controller, log);
		
		if (node == null)
			return;

		pause();
		
		// The loaded contingency replaces the reference, so the check below tests the reloaded
		// object and not the one created above.
		contingency =  loadContingency(node, controller, log);
		if (contingency == null)
			return;

		pause();

		// No fill happens in this scenario, so both sides are expected at 0 of 5.
		if (!verifyEntryAndExitPlaced(contingency, entryTotal, entryFilled, exitTotal, exitFilled, controller, log))
			return;

		succeed("passed");
		
		pause();
		
		pricesController.cancelAll();
		
		pause();
		pause();
	}
}
