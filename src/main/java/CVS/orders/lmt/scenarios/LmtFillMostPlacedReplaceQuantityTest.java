/*
 * Runs a sell-side stop-loss scenario: place a 20-lot sell limit above the market, fill 2, replace
 * its price, attach a stop exit to the replaced order, fill the entry by 3, fill the placed exit
 * by 15, then shrink the entry with a quantity replace. Expected entry and exit figures are
 * checked after each change, and the contingency must end in COMPLETE_FILLED. Any null result,
 * false check or short fill returns early, so succeed is reached only when every step passes in
 * order.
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
 * LMT - S: Tests attach to a replaced partial-filled order, then fill most of the remaining quantity and replace it.
 */
public class LmtFillMostPlacedReplaceQuantityTest extends StopLossScenario {

	/**
	 * Builds the scenario.
	 */
	public LmtFillMostPlacedReplaceQuantityTest() {
		super("LMT - S - attach to replaced partial filled order, then fill order, fill most placed, replace order quantity");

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
		appendLog("Fill Placed: +15");
		appendLog("Verify: Buy 18 STOP");
		appendLog("Verify: Entry 3 / 18 filled");
		appendLog("Verify: Exit 15 / 18 filled");
		appendLog("Replace: 10 / 15 instead of 15 / 20");
		appendLog("Verify: Buy 13 STOP");
		appendLog("Verify: COMPLETED FILLED");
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
		// literal above is used as is.
		Contract defaultContract = OrderSlotRegistry.getInstance().getPrimary();
		if (defaultContract != null) {
			symbol = defaultContract.getName();
		}
		// The side is fixed to SELL, so every price expression below always takes its SELL branch.
		final Side entrySide = Side.SELL;
		final int startingQuantity = 20;
		final int orderFillAmount = 2;
		final int orderOnlyFillAmount = 3;
		final int stopOnlyFillAmount = 15;
		final int placedQuantityAfterReplace = 10;
		final int startingAboveAskTicks = 100;
		final int replaceAboveAskTicks = 105;
		final int attachAboveAskTicks = 120;
		// The entry total of 18 is 20 minus the 2 filled before the attach, and in the first three
		// checks each stop pair adds up to it (18 + 0, 18 + 0, 3 + 15); the last entry total of 13
		// is the 3 entry fills plus the 10 requested by the resize.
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
		final int stopQuantity3 = 3;
		final int stopFilledQuantity3 = 15;
		final int entryQuantity4 = 13;
		final int entryFilledQuantity4 = 3;
		final int stopQuantity4 = 0;
		final int stopFilledQuantity4 = 15;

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

		// Example for SELL: ask 50.00 and tick size 0.01 give 50.00 + 0.01 × 100 = 51.00.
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

		// Same formula with 105 ticks, 51.05 with the numbers above.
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

		// The descriptor is built from filledOrder, the order before the price replace, while the
		// contingency is attached to replacedOrder; for SELL its price is bid + 120 ticks, e.g.
		// 49.99 + 1.20 = 51.19.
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

		// The returned order is kept because the later quantity replace must start from it, not
		// from replacedOrder.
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
		// Only an exact count of 15 lets the scenario go on.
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

		// Quantities alone are not enough; the contingency state must also be COMPLETE_FILLED.
		if (!verifyStatus(
			contingency,
			OrderState2.COMPLETE_FILLED,
			controller,
			logger
		)) {
			return;
		}

		succeed("passed");
	}
}
