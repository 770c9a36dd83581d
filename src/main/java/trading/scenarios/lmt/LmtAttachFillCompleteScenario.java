/*
 * Drives a sell limit order of 20 through partial fills, a re-price, the attachment of a
 * trailing-stop-or-profitable OCO exit, and a market move down and back up. The entry is then
 * filled by the remaining 15, and the contingency is checked after each fill stage. Every helper
 * comes from TrailingStopExitScenario and is called in a fixed order, each step taking the order
 * or contingency produced by the step before. A null or false result at any step returns at once,
 * so succeed and the cleanup run only when all three verifications pass.
 */
package trading.scenarios.lmt;

import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoTrailingStopOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;

public class LmtAttachFillCompleteScenario extends TrailingStopExitScenario
{
	/**
	 * Sets the title and the step text listed for the scenario; execute does not read these
	 * strings, so the values it checks live in its own locals.
	 */
	public LmtAttachFillCompleteScenario()
	{
		super("LMT - C - attach to replaced partial filled order, then partial fill order, then move market, then completelly fill order");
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
		addStep("Fill Order: +15");
		addStep("Verify: Buy 0 unplaced");
		addStep("Verify: Buy 18 placed");
		addStep("Verify: Buy 18 STOP");
		addStep("Verify: Entry 18 filled");
		addStep("Verify: Exit 0 filled");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger td)
	{
		// configuration
		String symbol = "ECL1-";
		// A registered primary contract overrides the fallback symbol.
		Contract contract = OrderSlotRegistry.getInstance().getPrimary();
		if (contract != null) {
			symbol = contract.getName();
		}
		CVS.order.Side side = CVS.order.Side.SELL;
		int quantity = 20;
		int filled1 = 2;
		// cancelled is used only as the size of the second fill.
		int cancelled = 3;
		// The three fill sizes add up to the order quantity: 2 + 3 + 15 = 20, so the third fill
		// leaves nothing of the entry unfilled.
		int filled2 = 15;
		int entryPrice = 100;
		int replacePrice = 105;
		int profitablePrice = 150;
		int trailingPrice = 170;
		int unplaced1 = 18;
		int placed1 = 0;
		int entryFilled1 = 0;
		int exitFilled1 = 0;
		int stopUnplaced1 = 18;
		int stopPlaced1 = 18;
		int unplaced2 = 18;
		int placed2 = 3;
		int entryFilled2 = 0;
		int exitFilled2 = 3;
		int stopUnplaced2 = 15;
		int stopPlaced2 = 18;
		int unplaced3 = 18;
		int placed3 = 18;
		int entryFilled3 = 0;
		int exitFilled3 = 18;
		// stopUnplaced3 is 0 because all 18 of the quantity left after the first fill are filled
		// by the end: 3 + 15 = 18.
		int stopUnplaced3 = 0;
		int stopPlaced3 = 18;

		// account
		if (loadAccount(controller, td) == null) {
			return;
		}

		// contract
		Contract contractObj = loadContract(symbol, controller, td);
		if (contractObj == null) {
			return;
		}

		// prices
		PricesController prices = loadPricesController(side, contractObj, controller, td);
		if (prices == null) {
			return;
		}
		prices.sendPending();
		// Every price level in this run comes from this single snapshot taken right after
		// sendPending, not from the market after it moves.
		PriceSnapshot price = prices.createSnapshot();
		if (price == null) {
			return;
		}

		// order
		CVSOrder order = placeOrder(side, quantity, contractObj, side == CVS.order.Side.BUY ?
			price.getDisplayBid() - contractObj.getTickSize() * entryPrice :
			price.getDisplayAsk() + contractObj.getTickSize() * entryPrice, controller, td);
		if (order == null) {
			return;
		}

		// fill 1
		order = fillOrder(order, filled1, controller, td);
		if (order == null) {
			return;
		}

		// replace order
		order = replaceOrderPrice(order, side == CVS.order.Side.BUY ?
			price.getDisplayBid() - contractObj.getTickSize() * replacePrice :
			price.getDisplayAsk() + contractObj.getTickSize() * replacePrice, controller, td);
		// The replacement limit is ask + 105 ticks from the original snapshot; e.g. with ask 50.00
		// and tick 0.01 it is 51.05, against 51.00 for the first limit.
		if (order == null) {
			return;
		}

		// attach
		OcoTrailingStopOrProfitableExit exit = createStandardDescriptor(order, side == CVS.order.Side.BUY ?
			price.getDisplayAsk() - contractObj.getTickSize() * trailingPrice :
			price.getDisplayBid() + contractObj.getTickSize() * trailingPrice,
			side == CVS.order.Side.BUY ?
			price.getDisplayAsk() + contractObj.getTickSize() * profitablePrice :
			price.getDisplayBid() - contractObj.getTickSize() * profitablePrice, price.getLast());
		// With side SELL, the trailing level is bid + 170 ticks and the profitable level is bid -
		// 150 ticks; a bid of 49.99 and tick 0.01 give 51.69 and 48.49.
		if (exit == null) {
			return;
		}
		OrderContingency contingency = attachContingency(exit, order, controller, td);
		if (contingency == null) {
			return;
		}
		// The first check passes 0 + 18 = 18 as its fifth argument.
		if (!verifyEntryAndExit(contingency, unplaced1, placed1, entryFilled1,
			exitFilled1 + stopPlaced1, stopUnplaced1, controller, td))
		{
			return;
		}

		// fill 2
		if (fillOrder(order, cancelled, controller, td) == null) {
			return;
		}
		pause();
		pause();
		// Two pauses precede this check, which passes 3 + 18 = 21 combined and 15 stop unplaced.
		if (!verifyEntryAndExit(contingency, unplaced2, placed2, entryFilled2,
			exitFilled2 + stopPlaced2, stopUnplaced2, controller, td))
		{
			return;
		}

		// move market
		pause();
		td.log("Market: mkt = " + prices.createSnapshot().getLast() + " start moving:");
		td.indentIn();
		// The loops make five single-step adjustPrices(-1) calls and then five adjustPrices(1)
		// calls, a net change of zero; the last price is logged after each call.
		for (int i = 0; i < 5; i++)
		{
			prices.adjustPrices(-1);
			pause();
			pause();
			td.log("Market moved away 1 tick. mkt = " + prices.createSnapshot().getLast() +
				". Order replaced - following the market.");
		}
		for (int i = 0; i < 5; i++) {
			prices.adjustPrices(1);
			pause();
			pause();
			td.log("Market moved closer 1 tick. mkt = " + prices.createSnapshot().getLast() +
				". Order is waiting.");
		}
		td.indentOut();
		td.log("Market: mkt = " + prices.createSnapshot().getLast() + " stop moving.");
		pause();
		pause();

		// fill 3
		order = fillOrder(order, filled2, controller, td);
		if (order == null) {
			return;
		}
		pause();
		pause();
		// Final expectations: the combined fifth argument is 18 + 18 = 36 and stop unplaced is 0.
		if (!verifyEntryAndExit(contingency, unplaced3, placed3, entryFilled3,
			exitFilled3 + stopPlaced3, stopUnplaced3, controller, td))
		{
			return;
		}
		
		succeed("passed");
		// cancelAll is only reached after succeed.
		prices.cancelAll();
		pause();
		pause();
	}

}
