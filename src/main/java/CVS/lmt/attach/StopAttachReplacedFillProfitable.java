/*
 * Drives a SELL STOP entry of 20 through a partial fill, a price replace and a bracket attach,
 * then fills 5 more on the entry and 3 on the profitable exit, checking the contingency's counts
 * after each stage. The local entry is rebound to whatever fillOrder and replaceOrderPrice return,
 * so later fills act on the latest order object. The profitable leg's order is reached through
 * fetchMember and waitForFirstOrder on the attached contingency. Any null or false result ends
 * execute before succeed.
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

public class StopAttachReplacedFillProfitable extends SplitBracketExitScenario {
	public StopAttachReplacedFillProfitable() {
		super("STOP - F - attach to replaced partial filled order, then fill order, fill profitable");
		appendLog("Order: Sell 20 @BID - 50 ticks STOP");
		appendLog("Fill: +2");
		appendLog("Replace: @BID - 60 ticks");
		appendLog("Attach: Stop Loss @Ask + 120 ticks, Split Profitable @BID - 100 ticks, @BID - 120 ticks");
		appendLog("Verify: Buy 18 placed (6 + 12)");
		appendLog("Verify: Buy 18 STOP unplaced");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Fill Order: +5");
		appendLog("Verify: Buy 18 placed (6 + 12)");
		appendLog("Verify: Buy 13 STOP unplaced");
		appendLog("Verify: Buy 5 STOP placed");
		appendLog("Verify: Entry 5 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Fill Profitable: +3");
		appendLog("Verify: Buy 15 placed (3 + 12)");
		appendLog("Verify: Buy 13 STOP unplaced");
		appendLog("Verify: Buy 2 STOP placed");
		appendLog("Verify: Entry 5 filled");
		appendLog("Verify: Exit 3 filled (3 + 0)");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger tl) {
		String contractName = "ECL1-";
		Contract c = OrderSlotRegistry.getInstance().getPrimary();
		if (c != null) {
			contractName = c.getName();
		}
		final Side SIDE = Side.SELL;
		final int QUANTITY = 20;
		final int FILL_QTY_1 = 2;
		final int FILL_QTY_2 = 5;
		final int FILL_QTY_3 = 3;
		int entryTicks = 50;
		int replaceTicks = 60;
		int stopPriceTicks = 120;
		int profitPriceTicks1 = 100;
		int profitPriceTicks2 = 120;
		// Three groups of expectations, one per verification; in stage 2 the 5 entry fills leave
		// 13 of the 18 unplaced, and in stage 3 the 3-lot exit fill shows as 3 exit filled.
		int expectPlaced1 = 18;
		int expectEntryFilled1 = 0;
		int expectExitFilled1 = 0;
		int expectPlacedStopLoss1 = 18;
		int expectUnplaced1 = 18;
		int expectPlaced2 = 18;
		int expectEntryFilled2 = 5;
		int expectExitFilled2 = 0;
		// The a and b parts are added before being passed as a single stop-loss count, so stage 2
		// checks 18 + 5 = 23 and stage 3 checks 15 + 2 = 17.
		int expectPlacedStopLoss2a = 18;
		int expectPlacedStopLoss2b = 5;
		int expectUnplaced2 = 13;
		int expectPlaced3 = 18;
		int expectEntryFilled3 = 5;
		int expectExitFilled3 = 3;
		int expectPlacedStopLoss3a = 15;
		int expectPlacedStopLoss3b = 2;
		int expectUnplaced3 = 13;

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

		// From here entry holds the order returned by the fill; stop is not used again.
		CVSOrder entry = fillOrder(stop, FILL_QTY_1, controller, tl);
		if (entry == null) {
			return;
		}

		// For a SELL the replace price is 60 ticks below the bid; bid 50.00 and tick 0.01 give
		// 49.40.
		double replacePrice = SIDE == Side.BUY
				? prices.getDisplayAsk() + contract.getTickSize() * replaceTicks
				: prices.getDisplayBid() - contract.getTickSize() * replaceTicks;
		entry = replaceOrderPrice(entry, replacePrice, controller, tl);
		if (entry == null) {
			return;
		}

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

		// The second fill targets the replaced order the bracket is attached to, and the check
		// after pause expects 5 entry filled.
		entry = fillOrder(entry, FILL_QTY_2, controller, tl);
		if (entry == null) {
			return;
		}

		pause();

		if (!verifyEntryAndExit(stopAttach, expectPlaced2, expectEntryFilled2, expectExitFilled2, expectPlacedStopLoss2a + expectPlacedStopLoss2b, expectUnplaced2, controller, tl)) {
			return;
		}

		// CVS.contingency.OrderType is written out in full because the imported name OrderType
		// already refers to CVS.order.OrderType.
		OrderContingency stopAttach2 = fetchMember(stopAttach, CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT, controller, tl);

		if (stopAttach2 == null) {
			return;
		}

		// The first order of the split profitable member is taken as the exit to fill; null ends
		// the scenario.
		CVSOrder exit = waitForFirstOrder(stopAttach2, controller, tl);

		if (exit == null) {
			return;
		}

		// Filling 3 of that exit moves the expected placed stop loss from 18 + 5 to 15 + 2, while
		// unplaced stays at 13.
		exit = fillOrder(exit, FILL_QTY_3, controller, tl);
		if (exit == null) {
			return;
		}

		pause();

		if (!verifyEntryAndExit(stopAttach, expectPlaced3, expectEntryFilled3, expectExitFilled3, expectPlacedStopLoss3a + expectPlacedStopLoss3b, expectUnplaced3, controller, tl)) {
			return;
		}

		succeed("passed");
	}

}
