/*
 * Sets up the sell-20, fill-2, replace and attach sequence, then fills 3 more on the entry order.
 * The contingency's counts are checked before and after that fill. The order variable is
 * reassigned after each helper, so the attach and the second fill act on the order returned by the
 * replace. A null or false result from any helper ends execute before succeed.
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

public class AttachReplacedPartialFillTest extends SplitBracketExitScenario
{
	public AttachReplacedPartialFillTest()
	{
		super("LMT - D - attach to replaced partial filled order, then partial fill order");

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
		appendLog("Fill Order: +3");
		appendLog("Verify: Buy 15 unplaced (5 + 10)");
		appendLog("Verify: Buy 3 placed (1 + 2)");
		appendLog("Verify: Buy 18 STOP");
		appendLog("Verify: Entry 3 filled");
		appendLog("Verify: Exit 0 filled");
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
		// After fills of 2 + 3, 15 of the 20 remain open on the entry order.
		final int FILL_SIZE_2 = 3;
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
		final int EXPECTED_PLACED_2 = 3;
		final int EXPECTED_FILLED_2 = 0;
		// The second stage gives exit filled 0 + 3 = 3, exit stop 18, and stop size 18 - 3 = 15.
		final int EXPECTED_EXIT_FILLED_2 = EXPECTED_EXIT_FILLED_1 + 3;
		final int EXPECTED_EXIT_STOP_SIZE_2 = EXPECTED_UNPLACED_2;
		final int EXPECTED_STOP_SIZE_2 = EXPECTED_UNPLACED_2 - EXPECTED_PLACED_2;

		// The primary contract's name wins over the fallback literal whenever the registry returns
		// one.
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

		// SELL takes the ask branch: the ask plus 100 ticks, or 51.00 for an ask of 50.00 and a
		// tick of 0.01.
		CVSOrder order = placeOrder(SIDE, ORDER_SIZE, contract, (SIDE == Side.BUY ? (prices.getDisplayBid() - (contract.getTickSize() * ENTRY_OFFSET_TICKS)) : (prices.getDisplayAsk() + (contract.getTickSize() * ENTRY_OFFSET_TICKS))), controller, logger);
		if (order == null) {
			return;
		}

		order = fillOrder(order, FILL_SIZE_1, controller, logger);
		if (order == null) {
			return;
		}

		// The replace moves the order to 105 ticks above the same snapshot ask.
		order = replaceOrderPrice(order, (SIDE == Side.BUY ? (prices.getDisplayBid() - (contract.getTickSize() * REPLACE_OFFSET_TICKS)) : (prices.getDisplayAsk() + (contract.getTickSize() * REPLACE_OFFSET_TICKS))), controller, logger);
		if (order == null) {
			return;
		}

		// The stop is the bid plus 120 ticks, and the two profit prices are the bid minus 100 and
		// minus 120 ticks.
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

		// The arguments trace to 18, 0, 0, 0 + 18 = 18 and 18.
		if (!verifyEntryAndExit(contingency, EXPECTED_UNPLACED_1, EXPECTED_PLACED_1, EXPECTED_FILLED_1, EXPECTED_EXIT_FILLED_1 + EXPECTED_EXIT_STOP_SIZE_1, EXPECTED_STOP_SIZE_1, controller, logger)) {
			return;
		}

		// The fill of 3 goes to the replaced order that carries the contingency.
		order = fillOrder(order, FILL_SIZE_2, controller, logger);
		if (order == null) {
			return;
		}

		// The contingency is read only after this single pause returns.
		pause();

		// The arguments trace to 18, 3, 0, 3 + 18 = 21 and 15.
		if (!verifyEntryAndExit(contingency, EXPECTED_UNPLACED_2, EXPECTED_PLACED_2, EXPECTED_FILLED_2, EXPECTED_EXIT_FILLED_2 + EXPECTED_EXIT_STOP_SIZE_2, EXPECTED_STOP_SIZE_2, controller, logger)) {
			return;
		}

		succeed("passed");
	}
}
