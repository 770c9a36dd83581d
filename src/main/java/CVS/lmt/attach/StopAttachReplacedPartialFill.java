/*
 * Runs a scenario that places a 20-lot SELL STOP entry 50 ticks below the bid, fills 2, moves it
 * to 60 ticks below the bid and attaches an OCO split bracket exit to the order the replace
 * returns, then checks the contingency counts once. The replace result is kept in its own
 * variable, replaced, leaving stop as the filled order, and only replaced is given to the
 * descriptor and the attach. A null or false from any helper ends execute before succeed.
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

public class StopAttachReplacedPartialFill extends SplitBracketExitScenario {
	public StopAttachReplacedPartialFill() {
		super("STOP - B - attach to replaced partial filled order");
		appendLog("Order: Sell 20 @BID - 50 ticks STOP");
		appendLog("Fill: +2");
		appendLog("Replace: @BID - 60 ticks");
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
		int replaceTicks = 60;
		int stopPriceTicks = 120;
		int profitPriceTicks1 = 100;
		int profitPriceTicks2 = 120;
		// 18 is the 20 ordered minus the 2 filled, used for placed, placed stop loss and unplaced.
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
		// For a SELL the replace price is 60 ticks below the bid, 10 ticks beyond the entry; bid
		// 50.00 and tick 0.01 give 49.40.
		double replacePrice = SIDE == Side.BUY
				? prices.getDisplayAsk() + contract.getTickSize() * replaceTicks
				: prices.getDisplayBid() - contract.getTickSize() * replaceTicks;
		CVSOrder replaced = replaceOrderPrice(stop, replacePrice, controller, tl);

		if (replaced == null) {
			return;
		}

		// Bracket prices reuse the first snapshot: ask plus 120 ticks for the loss, bid minus 100
		// and minus 120 ticks for the two profit levels.
		double loss = SIDE == Side.BUY
				? prices.getDisplayBid() - contract.getTickSize() * stopPriceTicks
				: prices.getDisplayAsk() + contract.getTickSize() * stopPriceTicks;
		double profit1 = SIDE == Side.BUY
				? prices.getDisplayAsk() + contract.getTickSize() * profitPriceTicks1
				: prices.getDisplayBid() - contract.getTickSize() * profitPriceTicks1;
		double profit2 = SIDE == Side.BUY
				? prices.getDisplayAsk() + contract.getTickSize() * profitPriceTicks2
				: prices.getDisplayBid() - contract.getTickSize() * profitPriceTicks2;
		OcoSplitBracketExit attachDescriptor = createStandardDescriptor(replaced,loss, profit1, profit2);
		if (attachDescriptor == null) {
			return;
		}

		// attach to the partially filled order as returned by the replace
		OrderContingency stopAttach = attachContingency(attachDescriptor, replaced, controller, tl);
		// A null contingency ends the scenario before any count is checked.
		if (stopAttach == null) {
			return;
		}

		if (!verifyEntryAndExit(stopAttach, expectPlaced, expectEntryFilled, expectExitFilled, expectPlacedStopLoss, expectUnplaced, controller, tl)) {
			return;
		}

		succeed("passed");
	}

}
