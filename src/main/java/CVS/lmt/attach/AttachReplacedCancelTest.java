/*
 * Drives a sell limit order of 20 through a partial fill of 2 and a price replace, attaches a
 * split bracket exit built from the price snapshot, and checks the contingency's counts once. It
 * then cancels the entry order and expects the contingency to reach DELETED. Each step is an
 * inherited helper, and a null or false result from any of them ends execute early, so succeed is
 * reached only after every step returns a usable result.
 */
package CVS.lmt.attach;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.Side;
import CVS.order.algo.OcoSplitBracketExit;

public class AttachReplacedCancelTest extends SplitBracketExitScenario
{
	public AttachReplacedCancelTest()
	{
		// The appended lines are plain text describing the planned steps. The execute method shown
		// here never reads them, so changing a constant below leaves this text unchanged.
		super("LMT - C - attach to replaced partial filled order, then cancel order");

		appendLog("Order: Sell 20 @ASK + 100 ticks");
		appendLog("Fill: +2");
		appendLog("Replace: @ASK + 105 ticks");
		appendLog("Attach: Stop Loss @Ask + 120 ticks, Split Profitable @BID - 100 ticks, @BID - 120 ticks");
		appendLog("Verify: Buy 18 unplaced (6 + 12)");
		appendLog("Verify: Buy 0 placed");
		appendLog("Verify: Buy 18 STOP");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Cancel");
		appendLog("Verify: DELETED");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger logger)
	{
		// This literal is used only when the registry has no primary contract; otherwise the
		// primary contract's name is traded.
		final String SYMBOL = "ECL1-";
		final Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		String symbol;
		Contract contract;
		PriceSnapshot prices;

		final Side SIDE = Side.SELL;
		final int ORDER_SIZE = 20;
		final int FILL_SIZE = 2;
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

		// SIDE is SELL, so the ask branch is taken and the limit sits 100 ticks above the
		// displayed ask. For example, an ask of 50.00 with a tick of 0.01 gives 50.00 + 1.00 =
		// 51.00.
		CVSOrder order = placeOrder(SIDE, ORDER_SIZE, contract, (SIDE == Side.BUY ? (prices.getDisplayBid() - (contract.getTickSize() * ENTRY_OFFSET_TICKS)) : (prices.getDisplayAsk() + (contract.getTickSize() * ENTRY_OFFSET_TICKS))), controller, logger);
		if (order == null) {
			return;
		}

		order = fillOrder(order, FILL_SIZE, controller, logger);
		if (order == null) {
			return;
		}

		// The replace keeps the same snapshot and moves the partly filled order to 105 ticks above
		// the ask. In the 0.01-tick example that is 51.05, five ticks past the entry price.
		order = replaceOrderPrice(order, (SIDE == Side.BUY ? (prices.getDisplayBid() - (contract.getTickSize() * REPLACE_OFFSET_TICKS)) : (prices.getDisplayAsk() + (contract.getTickSize() * REPLACE_OFFSET_TICKS))), controller, logger);
		if (order == null) {
			return;
		}

		// For a sell, the stop loss is 120 ticks above the bid, and the two profit prices are 100
		// and 120 ticks below it. All three come from the snapshot taken before the order was
		// placed, not from fresh prices.
		OcoSplitBracketExit descriptor = createStandardDescriptor(
				order,
				(SIDE == Side.BUY ? (prices.getDisplayAsk() - (contract.getTickSize() * STOP_LOSS_OFFSET_TICKS)) : (prices.getDisplayBid() + (contract.getTickSize() * STOP_LOSS_OFFSET_TICKS))),
				(SIDE == Side.BUY ? (prices.getDisplayAsk() + (contract.getTickSize() * SPLIT_PROFITABLE_OFFSET_TICKS)) : (prices.getDisplayBid() - (contract.getTickSize() * SPLIT_PROFITABLE_OFFSET_TICKS))),
				(SIDE == Side.BUY ? (prices.getDisplayAsk() + (contract.getTickSize() * SPLIT_EXIT_OFFSET_TICKS)) : (prices.getDisplayBid() - (contract.getTickSize() * SPLIT_EXIT_OFFSET_TICKS))));
		if (descriptor == null) {
			return;
		}

		OrderContingency contingency = attachContingency(descriptor, order, controller, logger);
		if (contingency == null) {
			return;
		}

		// The fourth argument is exit filled plus exit stop size, here 0 + 18 = 18. The other
		// arguments are 18 unplaced, 0 placed, 0 filled and 18 stop.
		if (!verifyEntryAndExit(contingency, EXPECTED_UNPLACED_1, EXPECTED_PLACED_1, EXPECTED_FILLED_1, EXPECTED_EXIT_FILLED_1 + EXPECTED_EXIT_STOP_SIZE_1, EXPECTED_STOP_SIZE_1, controller, logger)) {
			return;
		}

		// The cancel targets the order returned by the replace, not the contingency. The next
		// check expects the contingency to follow that order into DELETED.
		if (!cancelOrder(order, controller, logger)) {
			return;
		}

		if (!verifyStatus(contingency, OrderState2.DELETED, controller, logger)) {
			return;
		}

		succeed("passed");
	}
}
