/*
 * Runs a sell-side scenario that places 20 above the ask, fills 2, reprices, attaches a stop exit
 * to the repriced order, then replaces that order's quantity with 13. The first check expects 18
 * on both entry and exit; after the resize both must read 13, with nothing filled. Any null result
 * or false check returns early before succeed is called.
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
 * LMT - P: Tests attach to a replaced partial-filled order, then replace the remaining quantity.
 */
public class LmtReplacePartialFillQuantityTest extends StopLossScenario {

	/**
	 * Builds the scenario.
	 */
	public LmtReplacePartialFillQuantityTest() {
		super("LMT - P - attach to replaced partial filled order, then replace order quantity");

		appendLog("Order: Sell 20 @ASK + 100 ticks");
		appendLog("Fill: +2");
		appendLog("Replace: @ASK + 105 ticks");
		appendLog("Attach: @ASK + 120 ticks");
		appendLog("Verify: Buy 18 STOP");
		appendLog("Verify: Entry 0 / 18 filled");
		appendLog("Verify: Exit 0 / 18 filled");
		appendLog("Replace: 13 / 15 instead of 18 / 20");
		appendLog("Verify: Buy 13 STOP");
		appendLog("Verify: Entry 0 / 13 filled");
		appendLog("Verify: Exit 0 / 13 filled");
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
		final int fillAmount = 2;
		final int replacedQuantity = 13;
		final int startingAboveAskTicks = 100;
		final int replaceAboveAskTicks = 105;
		final int attachAboveAskTicks = 120;
		// The 18 is 20 minus the 2 filled before the attach; after the resize the stop is expected
		// to follow the entry down to 13.
		final int entryQuantity1 = 18;
		final int entryFilledQuantity1 = 0;
		final int stopQuantity1 = 18;
		final int stopFilledQuantity1 = 0;
		final int entryQuantity2 = 13;
		final int entryFilledQuantity2 = 0;
		final int stopQuantity2 = 13;
		final int stopFilledQuantity2 = 0;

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

		// Example: ask 50.00 and tick 0.01 give 51.00 here and 51.05 for the 105-tick replace
		// below.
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

		CVSOrder filledOrder = fillOrder(startingOrder, fillAmount, controller, logger);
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

		// This check runs straight after attaching, with no pause.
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

		// The resize starts from replacedOrder and requests 13.
		CVSOrder resizedOrder = replaceOrderQty(
			replacedOrder,
			replacedQuantity,
			controller,
			logger
		);
		if (null == resizedOrder) {
			return;
		}

		pause();

		// Both sides must now read 13 with 0 filled.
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

		succeed("passed");
	}
}
