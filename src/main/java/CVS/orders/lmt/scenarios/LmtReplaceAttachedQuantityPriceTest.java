/*
 * Runs a sell-side scenario that attaches a stop exit to a fresh, unfilled 3-lot sell limit, then
 * takes the first order from the contingency and repeatedly replaces it: quantity to 2, price,
 * quantity to 1, price again, and finally fills the placed order by 1. Each replace starts from
 * the order returned by the one before (order2 to order6), so the chain breaks if any step returns
 * null. After every change the entry and exit figures are checked, and the contingency must end in
 * COMPLETE_FILLED before succeed is called.
 */
package CVS.orders.lmt.scenarios;

import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderContingency;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;
import CVS.dom.connection.CVSOrder;

/**
 * LMT - T: Attaches to an initial order, then repeatedly replaces placed quantity and price before filling placed.
 */
public class LmtReplaceAttachedQuantityPriceTest extends StopLossScenario {

	/**
	 * Builds the scenario.
	 */
	public LmtReplaceAttachedQuantityPriceTest() {
		super("LMT - T - attach to order, replace the placed order's qty and price, then fill placed");

		appendLog("Order: Sell 3 @ASK + 100 ticks");
		appendLog("Attach: Buy 3 STOP @ASK + 120 ticks");
		appendLog("Verify: Buy 3 STOP");
		appendLog("Verify: Entry 0 / 3 filled");
		appendLog("Verify: Exit 0 / 3 filled");
		appendLog("Replace: Buy 3 STOP @ASK + 120");
		appendLog("   with: Buy 2 STOP @ASK + 120");
		appendLog("Verify: Buy 2 STOP");
		appendLog("Verify: Entry 0 / 3 filled");
		appendLog("Verify: Exit 0 / 2 filled");
		appendLog("Replace: Buy 2 STOP @ASK + 120");
		appendLog("   with: Buy 2 STOP @ASK + 115");
		appendLog("Verify: Buy 2 STOP");
		appendLog("Verify: Entry 0 / 3 filled");
		appendLog("Verify: Exit 0 / 2 filled");
		appendLog("Replace: Buy 2 STOP @ASK + 115");
		appendLog("   with: Buy 1 STOP @ASK + 115");
		appendLog("Verify: Buy 1 STOP");
		appendLog("Verify: Entry 0 / 3 filled");
		appendLog("Verify: Exit 0 / 1 filled");
		appendLog("Replace: Buy 1 STOP @ASK + 115");
		appendLog("   with: Buy 1 STOP @ASK + 110");
		appendLog("Verify: Buy 1 STOP");
		appendLog("Verify: Entry 0 / 3 filled");
		appendLog("Verify: Exit 0 / 1 filled");
		appendLog("Fill Placed: +1");
		appendLog("Verify: Buy 1 STOP");
		appendLog("Verify: Entry 0 / 3 filled");
		appendLog("Verify: Exit 1 / 1 filled");
		appendLog("Status: COMPLETE_FILLED");
	}

	/**
	 * Executes the scenario.
	 * @param controller Scenario controller.
	 * @param logger Scenario logger.
	 */
	@Override
	protected void execute(ContingencyController controller, TestLogger logger) {

		// Use the configured default contract's symbol when one is set
		String symbol = "ECL1-";
		// A primary contract from the registry overrides the fallback symbol; with none, the
		// literal above is used.
		Contract defaultContract = OrderSlotRegistry.getInstance().getPrimary();
		if (defaultContract != null) {
			symbol = defaultContract.getName();
		}
		// Fixed to SELL, so every price expression takes its SELL branch.
		final Side entrySide = Side.SELL;
		final int entryQuantity = 3;
		final int replacedQuantity1 = 2;
		final int replacedQuantity2 = 1;
		final int fillQuantity = 1;
		final int entryAboveAskTicks = 100;
		final int stopAboveAskTicks = 120;
		final int updatedStopAboveAskTicks4 = 95;
		final int updatedStopAboveAskTicks5 = 80;
		// The entry stays at 3 with 0 filled through all six checks while the stop figures step 3,
		// 2, 2, 1, 1 and then 0 with 1 filled, tracking the two quantity replaces and the final
		// fill of 1.
		final int step1EntryQuantity = 3;
		final int step1EntryFilledQuantity = 0;
		final int step1StopQuantity = 3;
		final int step1StopFilledQuantity = 0;
		final int step2EntryQuantity = 3;
		final int step2EntryFilledQuantity = 0;
		final int step2StopQuantity = 2;
		final int step2StopFilledQuantity = 0;
		final int step3EntryQuantity = 3;
		final int step3EntryFilledQuantity = 0;
		final int step3StopQuantity = 2;
		final int step3StopFilledQuantity = 0;
		final int step4EntryQuantity = 3;
		final int step4EntryFilledQuantity = 0;
		final int step4StopQuantity = 1;
		final int step4StopFilledQuantity = 0;
		final int step5EntryQuantity = 3;
		final int step5EntryFilledQuantity = 0;
		final int step5StopQuantity = 1;
		final int step5StopFilledQuantity = 0;
		final int step6EntryQuantity = 3;
		final int step6EntryFilledQuantity = 0;
		final int step6StopQuantity = 0;
		final int step6StopFilledQuantity = 1;

		if (null == loadAccount(controller, logger)) {
			return;
		}

		Contract contract = loadContract(symbol, controller, logger);
		if (null == contract) {
			return;
		}

		PriceSnapshot priceSnapshot = loadRange(entrySide, contract, controller, logger);
		if (null == priceSnapshot) {
			return;
		}

		// Example: ask 50.00 and tick 0.01 give 50.00 + 1.00 = 51.00.
		double entryPrice = entrySide == Side.BUY
			? priceSnapshot.getDisplayBid() - (contract.getTickSize() * entryAboveAskTicks)
			: priceSnapshot.getDisplayAsk() + (contract.getTickSize() * entryAboveAskTicks);

		CVSOrder order1 = placeOrder(
			entrySide,
			entryQuantity,
			contract,
			entryPrice,
			controller,
			logger
		);
		if (null == order1) {
			return;
		}

		// For SELL the stop price is bid + 120 ticks, e.g. 49.99 + 1.20 = 51.19.
		StopLossExitDescriptor stopDescriptor1 = createStopDescriptor(
			order1,
			entrySide == Side.BUY
				? priceSnapshot.getDisplayAsk() - (contract.getTickSize() * stopAboveAskTicks)
				: priceSnapshot.getDisplayBid() + (contract.getTickSize() * stopAboveAskTicks)
		);
		if (null == stopDescriptor1) {
			return;
		}

		OrderContingency contingency1 = attachContingency(
			stopDescriptor1,
			order1,
			controller,
			logger
		);
		if (null == contingency1) {
			return;
		}

		// Unlike the partial-fill scenarios, a pause also comes before the first check here.
		pause();

		if (!verifyEntryAndExitPlaced(
			contingency1,
			step1EntryQuantity,
			step1EntryFilledQuantity,
			step1StopQuantity,
			step1StopFilledQuantity,
			controller,
			logger
		)) {
			return;
		}

		// The replaces work on the order taken from the contingency, not on order1; a null here
		// ends the scenario.
		CVSOrder order2 = waitForFirstOrder(contingency1, controller, logger);
		if (null == order2) {
			return;
		}

		// Step 2 expects the stop at 2 while the entry stays at 3.
		CVSOrder order3 = replaceOrderQty(
			order2,
			replacedQuantity1,
			controller,
			logger
		);
		if (null == order3) {
			return;
		}

		pause();

		if (!verifyEntryAndExitPlaced(
			contingency1,
			step2EntryQuantity,
			step2EntryFilledQuantity,
			step2StopQuantity,
			step2StopFilledQuantity,
			controller,
			logger
		)) {
			return;
		}

		// For SELL this is ask + 95 ticks, e.g. 50.00 + 0.95 = 50.95; the replace works on order3.
		double updatedStopPrice1 = entrySide == Side.BUY
			? priceSnapshot.getDisplayBid() - (contract.getTickSize() * updatedStopAboveAskTicks4)
			: priceSnapshot.getDisplayAsk() + (contract.getTickSize() * updatedStopAboveAskTicks4);
		CVSOrder order4 = replaceOrderPrice(
			order3,
			updatedStopPrice1,
			controller,
			logger
		);
		if (null == order4) {
			return;
		}

		pause();

		// A price-only replace leaves the expected figures the same as in step 2.
		if (!verifyEntryAndExitPlaced(
			contingency1,
			step3EntryQuantity,
			step3EntryFilledQuantity,
			step3StopQuantity,
			step3StopFilledQuantity,
			controller,
			logger
		)) {
			return;
		}

		// Quantity 1 is requested on order4, the result of the price replace.
		CVSOrder order5 = replaceOrderQty(
			order4,
			replacedQuantity2,
			controller,
			logger
		);
		if (null == order5) {
			return;
		}

		pause();

		if (!verifyEntryAndExitPlaced(
			contingency1,
			step4EntryQuantity,
			step4EntryFilledQuantity,
			step4StopQuantity,
			step4StopFilledQuantity,
			controller,
			logger
		)) {
			return;
		}

		// Same formula with 80 ticks, 50.80 with the numbers above; the replace works on order5.
		double updatedStopPrice2 = entrySide == Side.BUY
			? priceSnapshot.getDisplayBid() - (contract.getTickSize() * updatedStopAboveAskTicks5)
			: priceSnapshot.getDisplayAsk() + (contract.getTickSize() * updatedStopAboveAskTicks5);
		CVSOrder order6 = replaceOrderPrice(
			order5,
			updatedStopPrice2,
			controller,
			logger
		);
		if (null == order6) {
			return;
		}

		pause();

		if (!verifyEntryAndExitPlaced(
			contingency1,
			step5EntryQuantity,
			step5EntryFilledQuantity,
			step5StopQuantity,
			step5StopFilledQuantity,
			controller,
			logger
		)) {
			return;
		}

		int fillPlacedResult = fillPlacedOrders(
			contingency1,
			fillQuantity,
			controller,
			logger
		);
		// Only an exact count of 1 lets the scenario go on.
		if (fillPlacedResult != fillQuantity) {
			return;
		}

		pause();

		// The stop is expected at 0 with 1 filled, while the entry stays unfilled at 3.
		if (!verifyEntryAndExitPlaced(
			contingency1,
			step6EntryQuantity,
			step6EntryFilledQuantity,
			step6StopQuantity,
			step6StopFilledQuantity,
			controller,
			logger
		)) {
			return;
		}

		// The contingency must report COMPLETE_FILLED for the scenario to pass.
		if (!verifyStatus(
			contingency1,
			OrderState2.COMPLETE_FILLED,
			controller,
			logger
		)) {
			return;
		}

		succeed("passed");
	}
}
