/*
 * Runs the same sell-side sequence as the partial-fill stop-loss scenarios: place 20 above the
 * ask, fill 2, reprice, attach a stop exit to the repriced order, fill the entry by 3, fill the
 * placed exit by 2, then resize the entry to 10. Entry and exit figures are checked after the
 * attach and after each later change, but no final status is checked. Any null result, false check
 * or short fill returns early before succeed is called.
 */
package CVS.orders.lmt.scenarios;

import CVS.order.Side;
import CVS.contract.Contract;
import CVS.contingency.OrderContingency;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;
import CVS.dom.connection.CVSOrder;

/**
 * LMT - R: Tests attach to a replaced partial-filled order, fill the order and placed, then replace quantity.
 */
public class LmtFillPlacedReplaceQuantityTest extends StopLossScenario {

	/**
	 * Builds the scenario.
	 */
	public LmtFillPlacedReplaceQuantityTest() {
		super("LMT - R - attach to replaced partial filled order, then fill order, fill placed, replace order quantity");

		appendLog("Order: Sell 20 @ASK + 100 ticks");
		appendLog("Fill: +2");
		appendLog("Replace: @ASK + 105 ticks");
		appendLog("Attach: @ASK + 120 ticks");
		appendLog("Verify: Buy 18 STOP");
		appendLog("Verify: Entry 0 / 18 filled");
		appendLog("Verify: Exit 0 / 18 filled");
		appendLog("Fill Order: +3");
		appendLog("Verify: Buy 18 STOP");
		appendLog("Verify: Entry 3 / 18 filled");
		appendLog("Verify: Exit 0 / 18 filled");
		appendLog("Fill Placed: +2");
		appendLog("Verify: Buy 18 STOP");
		appendLog("Verify: Entry 3 / 18 filled");
		appendLog("Verify: Exit 2 / 18 filled");
		appendLog("Replace: 10 / 15 instead of 15 / 20");
		appendLog("Verify: Buy 13 STOP");
		appendLog("Verify: Entry 3 / 13 filled");
		appendLog("Verify: Exit 2 / 13 filled");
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
		// Fixed to SELL, so only the SELL branch of each price expression runs.
		final Side entrySide = Side.SELL;
		final int startingQuantity = 20;
		final int orderFillAmount = 2;
		final int orderOnlyFillAmount = 3;
		final int stopOnlyFillAmount = 2;
		final int placedQuantityAfterReplace = 10;
		final int startingAboveAskTicks = 100;
		final int replaceAboveAskTicks = 105;
		final int attachAboveAskTicks = 120;
		// In all four checks the stop pair adds up to the entry total: 18 + 0, 18 + 0, 16 + 2,
		// then 11 + 2 = 13 once the entry is resized; 13 is the 3 entry fills plus the 10 passed
		// to the resize.
		final int entryQuantity1 = 18;
		final int entryFilledQuantity1 = 0;
		final int stopQuantity1 = 18;
		final int stopFilledQuantity1 = 0;
		final int entryQuantity2 = 18;
		final int entryFilledQuantity2 = 3;
		final int stopQuantity2 = 18;
		final int stopFilledQuantity2 = 0;
		final int entryQuantity3 = 18;
		final int entryFilledQuantity3 = 3;
		final int stopQuantity3 = 16;
		final int stopFilledQuantity3 = 2;
		final int entryQuantity4 = 13;
		final int entryFilledQuantity4 = 3;
		final int stopQuantity4 = 11;
		final int stopFilledQuantity4 = 2;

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

		// Example: ask 50.00 and tick 0.01 give 51.00 for 100 ticks and, below, 51.05 for 105
		// ticks.
		double startingPrice = entrySide == Side.BUY
			? priceSnapshot.getDisplayBid() - (contract.getTickSize() * startingAboveAskTicks)
			: priceSnapshot.getDisplayAsk() + (contract.getTickSize() * startingAboveAskTicks);

		CVSOrder startingOrder = placeOrder(
			entrySide,
			startingQuantity,
			contract,
			startingPrice,
			controller,
			logger
		);
		if (null == startingOrder) {
			return;
		}

		CVSOrder filledOrder = fillOrder(startingOrder, orderFillAmount, controller, logger);
		if (null == filledOrder) {
			return;
		}

		double replacedPrice = entrySide == Side.BUY
			? priceSnapshot.getDisplayBid() - (contract.getTickSize() * replaceAboveAskTicks)
			: priceSnapshot.getDisplayAsk() + (contract.getTickSize() * replaceAboveAskTicks);

		CVSOrder replacedOrder = replaceOrderPrice(
			filledOrder,
			replacedPrice,
			controller,
			logger
		);
		if (null == replacedOrder) {
			return;
		}

		// Built from filledOrder but attached to replacedOrder; for SELL the stop price is bid +
		// 120 ticks, e.g. 49.99 + 1.20 = 51.19.
		StopLossExitDescriptor stopDescriptor = createStopDescriptor(
			filledOrder,
			entrySide == Side.BUY
				? priceSnapshot.getDisplayAsk() - (contract.getTickSize() * attachAboveAskTicks)
				: priceSnapshot.getDisplayBid() + (contract.getTickSize() * attachAboveAskTicks)
		);
		if (null == stopDescriptor) {
			return;
		}

		OrderContingency contingency = attachContingency(
			stopDescriptor,
			replacedOrder,
			controller,
			logger
		);
		if (null == contingency) {
			return;
		}

		if (!verifyEntryAndExitPlaced(
			contingency,
			entryQuantity1,
			entryFilledQuantity1,
			stopQuantity1,
			stopFilledQuantity1,
			controller,
			logger
		)) {
			return;
		}

		// Kept as fillableOrder because the quantity replace later must start from this latest
		// entry order.
		CVSOrder fillableOrder = fillOrder(
			replacedOrder,
			orderOnlyFillAmount,
			controller,
			logger
		);
		if (null == fillableOrder) {
			return;
		}

		pause();

		if (!verifyEntryAndExitPlaced(
			contingency,
			entryQuantity2,
			entryFilledQuantity2,
			stopQuantity2,
			stopFilledQuantity2,
			controller,
			logger
		)) {
			return;
		}

		int fillPlacedResult = fillPlacedOrders(
			contingency,
			stopOnlyFillAmount,
			controller,
			logger
		);
		// Any count other than exactly 2 ends the scenario without a pass.
		if (fillPlacedResult != stopOnlyFillAmount) {
			return;
		}

		pause();

		if (!verifyEntryAndExitPlaced(
			contingency,
			entryQuantity3,
			entryFilledQuantity3,
			stopQuantity3,
			stopFilledQuantity3,
			controller,
			logger
		)) {
			return;
		}

		// Resizes the entry to 10; the expected stop then falls from 16 to 11 while its 2 fills
		// stay.
		CVSOrder resizedOrder = replaceOrderQty(
			fillableOrder,
			placedQuantityAfterReplace,
			controller,
			logger
		);
		if (null == resizedOrder) {
			return;
		}

		pause();

		if (!verifyEntryAndExitPlaced(
			contingency,
			entryQuantity4,
			entryFilledQuantity4,
			stopQuantity4,
			stopFilledQuantity4,
			controller,
			logger
		)) {
			return;
		}

		succeed("passed");
	}
}
