/*
 * Runs a sell-side scenario that places 20 above the ask, fills 2, reprices, attaches a stop exit
 * to the repriced order, then replaces the price with one below the bid. After the attach, entry
 * and exit must both read 18 with 0 filled; after the last replace, the contingency must report
 * DELETED. Any null result or false check returns early before succeed is called.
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
 * LMT - N: Tests attach to a replaced partial-filled order, then replace the order to reject.
 */
public class LmtReplacePartialFillRejectTest extends StopLossScenario {

	/**
	 * Builds the scenario.
	 */
	public LmtReplacePartialFillRejectTest() {
		super("LMT - N - attach to replaced partial filled order, then replace order to reject");

		appendLog("Order: Sell 20 @ASK + 100 ticks");
		appendLog("Fill: +2");
		appendLog("Replace: @ASK + 105 ticks");
		appendLog("Attach: @ASK + 120 ticks");
		appendLog("Verify: Buy 18 STOP");
		appendLog("Verify: Entry 0 / 18 filled");
		appendLog("Verify: Exit 0 / 18 filled");
		appendLog("Replace: @BID - 105 ticks");
		appendLog("Verify: DELETED");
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
		final int startingAboveAskTicks = 100;
		final int replaceAboveAskTicks = 105;
		// Used only for the final replace, on the opposite side of the market from the other tick
		// offsets.
		final int rejectBelowBidTicks = 150;
		final int attachAboveAskTicks = 120;
		// The 18 is 20 minus the 2 filled before the attach.
		final int entryQuantity = 18;
		final int entryFilledQuantity = 0;
		final int stopQuantity = 18;
		final int stopFilledQuantity = 0;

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

		double replacePrice = entrySide == Side.BUY
			? priceSnapshot.getDisplayBid() - (contract.getTickSize() * replaceAboveAskTicks)
			: priceSnapshot.getDisplayAsk() + (contract.getTickSize() * replaceAboveAskTicks);

		CVSOrder replacedOrder = replaceOrderPrice(filledOrder, replacePrice, controller, logger);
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
			entryQuantity,
			entryFilledQuantity,
			stopQuantity,
			stopFilledQuantity,
			controller,
			logger
		)) {
			return;
		}

		// For SELL this is bid - 150 ticks, e.g. 49.99 - 1.50 = 48.49, below the bid rather than
		// above the ask like every earlier price.
		double rejectPrice = entrySide == Side.BUY
			? priceSnapshot.getDisplayAsk() + (contract.getTickSize() * rejectBelowBidTicks)
			: priceSnapshot.getDisplayBid() - (contract.getTickSize() * rejectBelowBidTicks);

		CVSOrder replacementOrder = replaceOrderPrice(
			replacedOrder,
			rejectPrice,
			controller,
			logger
		);
		// The replace call itself must still return an order; a null ends the scenario before the
		// status check.
		if (null == replacementOrder) {
			return;
		}

		// After the final replace only the status is checked, with no quantity check.
		if (!verifyStatus(
			contingency,
			OrderState2.DELETED,
			controller,
			logger
		)) {
			return;
		}

		succeed("passed");
	}
}
