/*
 * Builds the sell-20, fill-2, replace and attach setup, then fills 5 more on the entry order and
 * fills 3 on the stop loss member's first order. The contingency's counts are checked after the
 * attach, after the entry fill and after the stop fill. Unlike the split profitable path, the stop
 * order is filled as returned, with no replace. A null or false result from any helper ends
 * execute before succeed.
 */
package CVS.lmt.attach;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.OcoSplitBracketExit;

public class AttachReplacedFillStopLossTest extends SplitBracketExitScenario
{
	public AttachReplacedFillStopLossTest()
	{
		super("LMT - G - attach to replaced partial filled order, then fill order, fill stop loss");

		// Basic test
		appendLog("Order: Sell 20 @ASK + 100 ticks");
		appendLog("Fill: +2");
		appendLog("Replace: @ASK + 105 ticks");
		appendLog("Attach: Stop Loss @Ask + 120 ticks, Split Profitable @BID - 100 ticks, @BID - 120 ticks");
		appendLog("Verify: Buy 18 unplaced (6 + 12)");
		appendLog("Verify: Buy 0 placed");
		appendLog("Verify: Buy 18 STOP");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");

		// Fill part of order and verify Entry and Exit contingencies
		appendLog("Fill Order: +5");
		appendLog("Verify: Buy 13 unplaced (5 + 8)");
		appendLog("Verify: Buy 5 placed (1 + 4)");
		appendLog("Verify: Buy 18 STOP");
		appendLog("Verify: Entry 5 filled");
		appendLog("Verify: Exit 0 filled");

		appendLog("Fill Stop Loss: +3");
		appendLog("Verify: Buy 13 unplaced (5 + 8)");
		appendLog("Verify: Buy 2 placed (0 + 2)");
		appendLog("Verify: Buy 15 STOP");
		appendLog("Verify: Entry 5 filled");
		appendLog("Verify: Exit 3 STOP filled");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger)
	{
		final String SYMBOL = "ECL1-";
		final Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		String symbol;
		Contract contract;
		PriceSnapshot prices;

		final Side SIDE = Side.SELL;
		final int ORDER_SIZE = 20;
		final int FILL_SIZE_1 = 2;
		final int FILL_SIZE_2 = 5;
		// The fill of 3 goes to the stop loss order, not to the entry order.
		final int FILL_SIZE_3 = 3;
		final int ENTRY_OFFSET_TICKS = 100;
		final int REPLACE_OFFSET_TICKS = 105;
		final int STOP_LOSS_OFFSET_TICKS = 120;
		final int SPLIT_PROFITABLE_OFFSET_TICKS = 100;
		final int SPLIT_EXIT_OFFSET_TICKS = 120;

		final int EXPECTED_UNPLACED_1 = 18;
		final int EXPECTED_PLACED_1 = 0;
		final int EXPECTED_FILLED_1 = 0;
		final int EXPECTED_EXIT_FILLED_1 = 0;
		final int EXPECTED_EXIT_STOP_SIZE_1 = 18;
		final int EXPECTED_STOP_SIZE_1 = 18;

		final int EXPECTED_UNPLACED_2 = 18;
		final int EXPECTED_PLACED_2 = 5;
		final int EXPECTED_FILLED_2 = 0;
		// The second stage gives exit filled 0 + 5 = 5, exit stop 18, and stop size 18 - 5 = 13.
		final int EXPECTED_EXIT_FILLED_2 = EXPECTED_EXIT_FILLED_1 + 5;
		final int EXPECTED_EXIT_STOP_SIZE_2 = EXPECTED_UNPLACED_2;
		final int EXPECTED_STOP_SIZE_2 = EXPECTED_UNPLACED_2 - EXPECTED_PLACED_2;

		final int EXPECTED_UNPLACED_3 = 18;
		final int EXPECTED_PLACED_3 = 5;
		// The third stage gives filled 3, exit filled 5 - 3 = 2, exit stop 18 - 3 = 15, and stop
		// size 13.
		final int EXPECTED_FILLED_3 = FILL_SIZE_3;
		final int EXPECTED_EXIT_FILLED_3 = EXPECTED_EXIT_FILLED_2 - EXPECTED_FILLED_3;
		final int EXPECTED_EXIT_STOP_SIZE_3 = EXPECTED_EXIT_STOP_SIZE_2 - EXPECTED_FILLED_3;
		final int EXPECTED_STOP_SIZE_3 = EXPECTED_STOP_SIZE_2;

		// The registry's primary contract takes precedence; the literal symbol is the fallback
		// when it is null.
		if (primary != null) {
			symbol = primary.getName();
		} else {
			symbol = SYMBOL;
		}

		if (loadAccount(controller, logger) == null) {
			return;
		}

		contract = loadContract(symbol, controller, logger);
		if (contract == null) {
			return;
		}

		prices = loadRange(SIDE, contract, controller, logger);
		if (prices == null) {
			return;
		}

		// Place order, partially fill it and replace its price

		CVSOrder order = placeOrder(SIDE, ORDER_SIZE, contract, (SIDE == Side.BUY ? (prices.getDisplayBid() - (contract.getTickSize() * ENTRY_OFFSET_TICKS)) : (prices.getDisplayAsk() + (contract.getTickSize() * ENTRY_OFFSET_TICKS))), controller, logger);
		if (order == null) {
			return;
		}

		order = fillOrder(order, FILL_SIZE_1, controller, logger);
		if (order == null) {
			return;
		}

		// The replace uses the same snapshot prices. The order it returns is the one the
		// contingency is attached to.
		order = replaceOrderPrice(order, (SIDE == Side.BUY ? (prices.getDisplayBid() - (contract.getTickSize() * REPLACE_OFFSET_TICKS)) : (prices.getDisplayAsk() + (contract.getTickSize() * REPLACE_OFFSET_TICKS))), controller, logger);
		if (order == null) {
			return;
		}

		// Attach and Fill and verify Entry and Exit contingencies

		OcoSplitBracketExit descriptor = createStandardDescriptor(
				order,
				(SIDE == Side.BUY ? (prices.getDisplayAsk() - (contract.getTickSize() * STOP_LOSS_OFFSET_TICKS)) : (prices.getDisplayBid() + (contract.getTickSize() * STOP_LOSS_OFFSET_TICKS))),
				(SIDE == Side.BUY ? (prices.getDisplayAsk() + (contract.getTickSize() * SPLIT_PROFITABLE_OFFSET_TICKS)) : (prices.getDisplayBid() - (contract.getTickSize() * SPLIT_PROFITABLE_OFFSET_TICKS))),
				(SIDE == Side.BUY ? (prices.getDisplayAsk() + (contract.getTickSize() * SPLIT_EXIT_OFFSET_TICKS)) : (prices.getDisplayBid() - (contract.getTickSize() * SPLIT_EXIT_OFFSET_TICKS))));
		// The descriptor was built from the replaced order with a stop 120 ticks above the bid and
		// profit prices 100 and 120 ticks below it, since SIDE is SELL.
		if (descriptor == null) {
			return;
		}

		OrderContingency contingency = attachContingency(descriptor, order, controller, logger);
		if (contingency == null) {
			return;
		}

		// The arguments trace to 18, 0, 0, 0 + 18 = 18 and 18.
		if (!verifyEntryAndExit(contingency, EXPECTED_UNPLACED_1, EXPECTED_PLACED_1, EXPECTED_FILLED_1, EXPECTED_EXIT_FILLED_1 + EXPECTED_EXIT_STOP_SIZE_1, EXPECTED_STOP_SIZE_1, controller, logger)) {
			return;
		}

		// The second entry fill of 5 is applied to the attached order.
		order = fillOrder(order, FILL_SIZE_2, controller, logger);
		if (order == null) {
			return;
		}

		// Two pauses separate the entry fill from the check; the contingency is read only after
		// both return.
		pause();
		pause();

		// The arguments trace to 18, 5, 0, 5 + 18 = 23 and 13.
		if (!verifyEntryAndExit(contingency, EXPECTED_UNPLACED_2, EXPECTED_PLACED_2, EXPECTED_FILLED_2, EXPECTED_EXIT_FILLED_2 + EXPECTED_EXIT_STOP_SIZE_2, EXPECTED_STOP_SIZE_2, controller, logger)) {
			return;
		}

		// The stop loss member is selected by OrderType.STOP_LOSS_EXIT from the attached
		// contingency.
		final OrderContingency stopLossContingency = fetchMember(contingency, OrderType.STOP_LOSS_EXIT, controller, logger);
		if (stopLossContingency == null) {
			return;
		}

		// Only the member's first order is taken. A null result, meaning no order was obtained,
		// ends the test.
		CVSOrder stopLossOrder = waitForFirstOrder(stopLossContingency, controller, logger);
		if (stopLossOrder == null) {
			return;
		}

		// The stop order is filled directly, with no replaceTopOrder step beforehand.
		stopLossOrder = fillOrder(stopLossOrder, FILL_SIZE_3, controller, logger);
		if (stopLossOrder == null) {
			return;
		}

		pause();

		// The arguments trace to 18, 5, 3, 2 + 15 = 17 and 13.
		if (!verifyEntryAndExit(contingency, EXPECTED_UNPLACED_3, EXPECTED_PLACED_3, EXPECTED_FILLED_3, EXPECTED_EXIT_FILLED_3 + EXPECTED_EXIT_STOP_SIZE_3, EXPECTED_STOP_SIZE_3, controller, logger)) {
			return;
		}

		succeed("passed");
	}
}
