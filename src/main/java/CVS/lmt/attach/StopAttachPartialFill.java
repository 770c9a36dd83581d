/*
 * Runs one scenario: a 20-lot SELL STOP entry is placed 50 ticks below the bid, partly filled by
 * 2, and an OCO split bracket exit is attached to the filled order and checked. Each step goes
 * through an inherited helper and feeds its result to the next: account, contract, price snapshot,
 * placed order, filled order, descriptor, contingency, verification. Any helper that returns null
 * or false ends execute early without calling succeed.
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

public class StopAttachPartialFill extends SplitBracketExitScenario {
	public StopAttachPartialFill() {
		super("STOP - A - attach to partial filled order");
		appendLog("Order: Sell 20 @BID - 50 ticks STOP");
		appendLog("Fill: +2");
		appendLog("Attach: Stop Loss @Ask + 120 ticks, Split Profitable @BID - 100 ticks, @BID - 120 ticks");
		appendLog("Verify: Buy 18 placed (6 + 12)");
		appendLog("Verify: Buy 18 STOP unplaced");
		appendLog("Verify: Entry 0 filled");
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
		final int FILL_QTY = 2;
		int entryTicks = 50;
		int stopPriceTicks = 120;
		int profitPriceTicks1 = 100;
		int profitPriceTicks2 = 120;
		// Expected counts follow from the quantities: 20 ordered minus 2 filled leaves 18 for
		// placed, placed stop loss and unplaced.
		int expectPlaced = 18;
		int expectEntryFilled = 0;
		int expectExitFilled = 0;
		int expectPlacedStopLoss = 18;
		int expectUnplaced = 18;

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

		// With SIDE fixed to SELL the bid branch applies; for example bid 50.00 and tick 0.01 give
		// 50.00 - 0.01 * 50 = 49.50.
		double entryPrice = SIDE == Side.BUY
				? prices.getDisplayAsk() + contract.getTickSize() * entryTicks
				: prices.getDisplayBid() - contract.getTickSize() * entryTicks;
		CVSOrder entry = placeOrder(SIDE, QUANTITY, contract,
			    entryPrice,
			    OrderType.STOP, controller, tl);

		if (entry == null) {
			return;
		}

		CVSOrder stop = fillOrder(entry, FILL_QTY, controller, tl);
		if (stop == null) {
			return;
		}

		// For a SELL the loss sits above the ask and both profits below the bid; with ask 50.02,
		// bid 50.00 and tick 0.01 they come to 51.22, 49.00 and 48.80.
		double loss = SIDE == Side.BUY
				? prices.getDisplayBid() - contract.getTickSize() * stopPriceTicks
				: prices.getDisplayAsk() + contract.getTickSize() * stopPriceTicks;
		double profit1 = SIDE == Side.BUY
				? prices.getDisplayAsk() + contract.getTickSize() * profitPriceTicks1
				: prices.getDisplayBid() - contract.getTickSize() * profitPriceTicks1;
		double profit2 = SIDE == Side.BUY
				? prices.getDisplayAsk() + contract.getTickSize() * profitPriceTicks2
				: prices.getDisplayBid() - contract.getTickSize() * profitPriceTicks2;
		// The descriptor is built from the order returned by fillOrder, not the order first
		// placed.
		OcoSplitBracketExit attachDescriptor = createStandardDescriptor(stop,loss, profit1, profit2);

		if (attachDescriptor == null) {
			return;
		}
		OrderContingency stopAttach = attachContingency(attachDescriptor, stop, controller, tl);
		if (stopAttach == null) {
			return;
		}

		if (!verifyEntryAndExit(stopAttach, expectPlaced, expectEntryFilled, expectExitFilled, expectPlacedStopLoss, expectUnplaced, controller, tl)) {
			return;
		}

		succeed("passed");
	}

}
