/*
 * Sets up the sell-20 partial fill, replace and split bracket attach, then fills the remaining 18
 * on the entry order. The contingency's counts are checked before and after that fill. Each step's
 * result is held in its own final variable, so the attach and the final fill both use order3, the
 * order returned by the replace. A null or false result from any helper ends execute before
 * succeed.
 */
package CVS.lmt.attach;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.OcoSplitBracketExit;

public class AttachReplacedFullFillTest extends SplitBracketExitScenario
{
	public AttachReplacedFullFillTest()
	{
		super("LMT - E - attach to replaced partial filled order, then completely fill order");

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

		// Fill rest of order and verify Entry and Exit contingencies
		appendLog("Fill Order: +18");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 18 placed (6 + 12)");
		appendLog("Verify: Buy 18 STOP");
		appendLog("Verify: Entry 18 filled");
		appendLog("Verify: Exit 0 filled");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger)
	{
		// This literal is used only when OrderSlotRegistry has no primary contract.
		final String SYMBOL = "ECL1-";
		final Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		String symbol;
		Contract contract;
		PriceSnapshot prices;

		final Side SIDE = Side.SELL;
		final int ORDER_SIZE = 20;
		final int FILL_SIZE_1 = 2;
		// The fills 2 + 18 make up the full ORDER_SIZE of 20.
		final int FILL_SIZE_2 = 18;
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
		final int EXPECTED_PLACED_2 = 18;
		final int EXPECTED_FILLED_2 = 0;
		// The second stage gives exit filled 0 + 18 = 18, exit stop 18, and stop size 18 - 18 = 0.
		final int EXPECTED_EXIT_FILLED_2 = EXPECTED_EXIT_FILLED_1 + 18;
		final int EXPECTED_EXIT_STOP_SIZE_2 = EXPECTED_UNPLACED_2;
		final int EXPECTED_STOP_SIZE_2 = EXPECTED_UNPLACED_2 - EXPECTED_PLACED_2;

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

		// For SELL, the entry limit is the ask plus 100 ticks: with an ask of 50.00 and a tick of
		// 0.01, that is 51.00.
		final CVSOrder order = placeOrder(SIDE, ORDER_SIZE, contract, (SIDE == Side.BUY ? (prices.getDisplayBid() - (contract.getTickSize() * ENTRY_OFFSET_TICKS)) : (prices.getDisplayAsk() + (contract.getTickSize() * ENTRY_OFFSET_TICKS))), controller, logger);
		if (order == null) {
			return;
		}

		final CVSOrder order2 = fillOrder(order, FILL_SIZE_1, controller, logger);
		if (order2 == null) {
			return;
		}

		// The replace starts from order2, the order returned by the first fill, not from the
		// original order.
		final CVSOrder order3 = replaceOrderPrice(order2, (SIDE == Side.BUY ? (prices.getDisplayBid() - (contract.getTickSize() * REPLACE_OFFSET_TICKS)) : (prices.getDisplayAsk() + (contract.getTickSize() * REPLACE_OFFSET_TICKS))), controller, logger);
		if (order3 == null) {
			return;
		}

		// The profit prices sit 100 and 120 ticks below the bid, and the stop sits 120 ticks above
		// it.
		final OcoSplitBracketExit descriptor = createStandardDescriptor(
				order3,
				(SIDE == Side.BUY ? (prices.getDisplayAsk() - (contract.getTickSize() * STOP_LOSS_OFFSET_TICKS)) : (prices.getDisplayBid() + (contract.getTickSize() * STOP_LOSS_OFFSET_TICKS))),
				(SIDE == Side.BUY ? (prices.getDisplayAsk() + (contract.getTickSize() * SPLIT_PROFITABLE_OFFSET_TICKS)) : (prices.getDisplayBid() - (contract.getTickSize() * SPLIT_PROFITABLE_OFFSET_TICKS))),
				(SIDE == Side.BUY ? (prices.getDisplayAsk() + (contract.getTickSize() * SPLIT_EXIT_OFFSET_TICKS)) : (prices.getDisplayBid() - (contract.getTickSize() * SPLIT_EXIT_OFFSET_TICKS))));
		if (descriptor == null) {
			return;
		}

		final OrderContingency contingency = attachContingency(descriptor, order3, controller, logger);
		if (contingency == null) {
			return;
		}

		// The arguments trace to 18, 0, 0, 0 + 18 = 18 and 18.
		if (!verifyEntryAndExit(contingency, EXPECTED_UNPLACED_1, EXPECTED_PLACED_1, EXPECTED_FILLED_1, EXPECTED_EXIT_FILLED_1 + EXPECTED_EXIT_STOP_SIZE_1, EXPECTED_STOP_SIZE_1, controller, logger)) {
			return;
		}

		// The returned order is not kept; only its null check affects the flow.
		if (fillOrder(order3, FILL_SIZE_2, controller, logger) == null) {
			return;
		}

		// A single pause comes before the second check.
		pause();

		// The arguments trace to 18, 18, 0, 18 + 18 = 36 and 0.
		if (!verifyEntryAndExit(contingency, EXPECTED_UNPLACED_2, EXPECTED_PLACED_2, EXPECTED_FILLED_2, EXPECTED_EXIT_FILLED_2 + EXPECTED_EXIT_STOP_SIZE_2, EXPECTED_STOP_SIZE_2, controller, logger)) {
			return;
		}

		succeed("passed");
	}
}
