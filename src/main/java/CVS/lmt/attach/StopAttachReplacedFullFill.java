/*
 * Runs a scenario where a 20-lot SELL STOP entry is filled by 2, repriced to 60 ticks below the
 * bid, given an OCO split bracket exit, and then filled by the remaining 18. Counts on the
 * attached contingency are verified once after the attach and once after the final fill. The local
 * entry is rebound to each order returned by fillOrder and replaceOrderPrice, and a null or false
 * from any helper ends execute before succeed.
 */
package CVS.lmt.attach;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.algo.OcoSplitBracketExit;

public class StopAttachReplacedFullFill extends SplitBracketExitScenario {
	public StopAttachReplacedFullFill() {
		super("STOP - E - attach to replaced partial filled order, then completely fill order");
		appendLog("Order: Sell 20 @BID - 50 ticks STOP");
		appendLog("Fill: +2");
		appendLog("Replace: @BID - 60 ticks");
		appendLog("Attach: Stop Loss @Ask + 120 ticks, Split Profitable @BID - 100 ticks, @BID - 120 ticks");
		appendLog("Verify: Buy 18 placed (6 + 12)");
		appendLog("Verify: Buy 18 STOP unplaced");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Fill Order: +18");
		appendLog("Verify: Buy 18 placed (6 + 12)");
		appendLog("Verify: Buy 0 STOP unplaced");
		appendLog("Verify: Buy 18 STOP placed");
		appendLog("Verify: Entry 18 filled");
		appendLog("Verify: Exit 0 filled");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger tl) {
		// Fixed fallback contract name, replaced by the registry's primary contract name whenever
		// one is set.
		String contractName = "ECL1-";
		Contract c = OrderSlotRegistry.getInstance().getPrimary();
		if (c != null) {
			contractName = c.getName();
		}
		final Side SIDE = Side.SELL;
		final int QUANTITY = 20;
		final int FILL_QTY_1 = 2;
		// 2 + 18 = 20, so the second fill takes up the whole ordered quantity.
		final int FILL_QTY_2 = 18;
		int entryTicks = 50;
		int replaceTicks = 60;
		int stopPriceTicks = 120;
		int profitPriceTicks1 = 100;
		int profitPriceTicks2 = 120;
		int expectPlaced1 = 18;
		int expectEntryFilled1 = 0;
		int expectExitFilled1 = 0;
		int expectPlacedStopLoss1 = 18;
		int expectUnplaced1 = 18;
		// After the full fill, 18 entry fills leave 0 unplaced, and the two stop-loss parts are
		// summed to 18 + 18 = 36 before being passed.
		int expectPlaced2 = 18;
		int expectEntryFilled2 = 18;
		int expectExitFilled2 = 0;
		int expectPlacedStopLoss2a = 18;
		int expectPlacedStopLoss2b = 18;
		int expectUnplaced2 = 0;

		if (loadAccount(controller, tl) == null) {
			return;
		}

		Contract contract = loadContract(contractName, controller, tl);
		if (contract == null) {
			return;
		}

		PriceSnapshot prices = loadRange(SIDE, contract, controller, tl);
		if (prices == null) {
			return;
		}

		double entryPrice = SIDE == Side.BUY
				? prices.getDisplayAsk() + contract.getTickSize() * entryTicks
				: prices.getDisplayBid() - contract.getTickSize() * entryTicks;
	    CVSOrder stop = placeOrder(SIDE, QUANTITY, contract,
			    entryPrice,
			    OrderType.STOP, controller, tl);

		if (stop == null) {
			return;
		}

		// stop keeps the placed order, while entry carries the filled one and is used for every
		// later step.
		CVSOrder entry = fillOrder(stop, FILL_QTY_1, controller, tl);

		if (entry == null) {
			return;
		}

		// For a SELL the replace price is 60 ticks below the snapshot bid; bid 50.00 and tick 0.01
		// give 49.40.
		double replacePrice = SIDE == Side.BUY
				? prices.getDisplayAsk() + contract.getTickSize() * replaceTicks
				: prices.getDisplayBid() - contract.getTickSize() * replaceTicks;
		entry = replaceOrderPrice(entry, replacePrice, controller, tl);

		if (entry == null) {
			return;
		}

		// Bracket prices reuse the snapshot loaded before the entry: ask plus 120 ticks for the
		// loss, bid minus 100 and minus 120 ticks for the profits.
		double loss = SIDE == Side.BUY
				? prices.getDisplayBid() - contract.getTickSize() * stopPriceTicks
				: prices.getDisplayAsk() + contract.getTickSize() * stopPriceTicks;
		double profit1 = SIDE == Side.BUY
				? prices.getDisplayAsk() + contract.getTickSize() * profitPriceTicks1
				: prices.getDisplayBid() - contract.getTickSize() * profitPriceTicks1;
		double profit2 = SIDE == Side.BUY
				? prices.getDisplayAsk() + contract.getTickSize() * profitPriceTicks2
				: prices.getDisplayBid() - contract.getTickSize() * profitPriceTicks2;
		OcoSplitBracketExit attachDescriptor = createStandardDescriptor(entry,loss, profit1, profit2);
		if (attachDescriptor == null) {
			return;
		}

		OrderContingency stopAttach = attachContingency(attachDescriptor, entry, controller, tl);
		if (stopAttach == null) {
			return;
		}

		if (!verifyEntryAndExit(stopAttach, expectPlaced1, expectEntryFilled1, expectExitFilled1, expectPlacedStopLoss1, expectUnplaced1, controller, tl)) {
			return;
		}

		entry = fillOrder(entry, FILL_QTY_2, controller, tl);
		if (entry == null) {
			return;
		}

		// The second verification, with the stage 2 expectations, runs only after pause returns.
		pause();

		if (!verifyEntryAndExit(stopAttach, expectPlaced2, expectEntryFilled2, expectExitFilled2, expectPlacedStopLoss2a + expectPlacedStopLoss2b, expectUnplaced2, controller, tl)) {
			return;
		}

		succeed("passed");
	}

}
