/*
 * Checks that a saved OCO bracket state can be loaded back after both live exits were resized and
 * repriced and the profit exit was filled. A 3-lot sell entry gets the bracket, is fully filled,
 * and its stop and profit orders are looked up and saved as XML. The run then resizes both exits
 * to 1, reprices both, fills the profit order, and loads the saved state onto the filled entry.
 * Each helper's result feeds the next step, and a null or false result ends the run before
 * succeed.
 */
package CVS.attachscenarios;

import CVS.contract.Contract;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.xml.XmlNode;

public class AttachSaveReplaceFillProfitable extends OcoBracketScenario
{
	public AttachSaveReplaceFillProfitable()
	{
		super("LMT - S - attach to order, save, replace the stop and profitable's qty and price, then fill profitable, load");
		appendLog("Order: Sell 3 @ASK + 100 ticks");
		appendLog("Attach: OCO Stop Loss @ASK + 120 ticks / Profitable Exit @BID - 100 ticks");
		appendLog("Verify: Buy 3 unplaced");
		appendLog("Verify: Buy 0 placed");
		appendLog("Verify: Buy 3 STOP");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Fill order: +3");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 3 placed");
		appendLog("Verify: Buy 3 STOP");
		appendLog("Verify: Entry 3 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Save");
		appendLog("Replace: Buy 3 @BID + 100");
		appendLog("   with: Buy 1 @BID + 100");
		appendLog("Replace: Buy 3 @ASK + 120 STOP");
		appendLog("   with: Buy 1 @ASK + 120 STOP");
		appendLog("Replace: Buy 1 @BID + 100");
		appendLog("   with: Buy 1 @BID + 95");
		appendLog("Replace: Buy 1 @ASK + 120 STOP");
		appendLog("   with: Buy 1 @ASK + 115 STOP");
		appendLog("Fill profitable: +1");
		appendLog("Load");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 0 placed");
		appendLog("Verify: Buy 0 STOP");
		appendLog("Verify: Entry 3 filled");
		appendLog("Verify: Exit 1 filled");
		appendLog("Status: COMPLETE_FILLED");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger log)
	{
		// This literal contract name is used only when the registry has no primary contract.
		String contractName = "ECL1-";
		Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null)
			contractName = primary.getName();

		// Both exits are cut from 3 to 1. The profit distance moves from 100 to 95 ticks and the
		// stop distance from 120 to 115 ticks, and then only the profit order's 1 lot is filled.
		Side orderSide = Side.SELL;
		int orderQty = 3;
		int replaceOrderQty = 1;
		int orderDistance = 100;
		int buySellOrderDistance = 100;
		int buySellOrderDistance2 = 120;
		int replaceBuySellOrderDistance = 95;
		int replaceBuySellOrderDistance2 = 115;
		int fillOrderQty = 1;
		int expectedUnplaced1 = 3;
		int expectedPlaced1 = 0;
		int expectedQtyOnStop1 = 3;
		int expectedStop1 = 0;
		// This works out to 0 + 3 = 3.
		int expectedStopOrdersPlaced1 = expectedStop1 + orderQty;
		int expectedEntryOrdersFilled1 = 0;
		int expectedUnplaced2 = 3;
		int expectedPlaced2 = 3;
		int expectedQtyOnStop2 = 3;
		int expectedStop2 = 0;
		int expectedStopOrdersPlaced2 = 3;
		int expectedEntryOrdersFilled2 = 0;
		int expectedUnplaced3 = 3;
		int expectedPlaced3 = 3;
		int expectedQtyOnStop3 = 0;
		int expectedStop3 = 0;
		int expectedStopOrdersPlaced3 = 0;
		int expectedEntryOrdersFilled3 = 1;

		if (loadAccount(controller, log) == null) return;

		Contract contract = loadContract(contractName, controller, log);
		if (contract == null) return;

		PriceSnapshot priceSnap = loadRange(orderSide, contract, controller, log);
		if (priceSnap == null) return;

		// For a sell, the entry is 100 ticks above the ask. For example, ask 80.00 and tick size
		// 0.01 give 81.00.
		double entryPrice = (orderSide == Side.BUY) ? priceSnap.getBid() - (orderDistance * contract.getTickSize()) : priceSnap.getAsk() + (orderDistance * contract.getTickSize());
		CVSOrder order1 = placeOrder(orderSide, orderQty, contract, entryPrice, controller, log);
		if (order1 == null) return;

		// For a sell, the stop is the bid plus 120 ticks and the target is the bid minus 100
		// ticks. For a buy, both are measured from the ask in the opposite directions.
		double stopPrice = (orderSide == Side.BUY) ? priceSnap.getAsk() - (buySellOrderDistance2 * contract.getTickSize()) : priceSnap.getBid() + (buySellOrderDistance2 * contract.getTickSize());
		double targetPrice = (orderSide == Side.BUY) ? priceSnap.getAsk() + (buySellOrderDistance * contract.getTickSize()) : priceSnap.getBid() - (buySellOrderDistance * contract.getTickSize());
		OcoStopLossOrProfitableExit descriptor = createStopDescriptor(order1, stopPrice, targetPrice);
		if (descriptor == null) return;

		pause();
		OrderContingency contingency = attachContingency(descriptor, order1, controller, log);
		if (contingency == null) return;

		pause();
		// The fourth argument is 0 + 3 = 3, and the last argument is 3.
		if (!verifyEntryAndExit(contingency, expectedUnplaced1, expectedPlaced1, expectedEntryOrdersFilled1, expectedStop1 + expectedStopOrdersPlaced1, expectedQtyOnStop1, controller, log)) return;

		// Filling all 3 lots of the entry is what lets the member lookups below find live exit
		// orders.
		CVSOrder order4b = fillOrder(order1, orderQty, controller, log);
		if (order4b == null) return;

		pause();
		// The fourth argument is 3 + 3 = 6.
		if (!verifyEntryAndExit(contingency, expectedUnplaced2, expectedPlaced2, expectedEntryOrdersFilled2, expectedQtyOnStop2 + expectedStopOrdersPlaced2, expectedStop2, controller, log)) return;

		// Each member is found by its OrderType and then waited on for its first order, giving the
		// live stop and profit orders to modify.
		OrderContingency stopMember = fetchMember(contingency, OrderType.STOP_LOSS_EXIT, controller, log);
		if (stopMember == null) return;

		CVSOrder stopOrder = waitForFirstOrder(stopMember, controller, log);
		if (stopOrder == null) return;

		OrderContingency profitMember = fetchMember(contingency, OrderType.PROFITABLE_EXIT, controller, log);
		if (profitMember == null) return;

		CVSOrder profitOrder = waitForFirstOrder(profitMember, controller, log);
		if (profitOrder == null) return;

		// The state is captured before any exit change, so the load below starts from the 3-lot
		// exits while the live profit order is already filled.
		XmlNode stateBefore = saveContingency(contingency, controller, log);
		if (stateBefore == null) return;

		pause();
		// The profit order is replaced before the stop. Each quantity goes from 3 to 1, and each
		// returned handle is used for that order's reprice.
		CVSOrder profitReplaced = replaceOrderQty(profitOrder, replaceOrderQty, controller, log);
		if (profitReplaced == null) return;

		pause();
		CVSOrder stopReplaced = replaceOrderQty(stopOrder, replaceOrderQty, controller, log);
		if (stopReplaced == null) return;

		pause();
		// For a sell, the new profit price is the bid minus 95 ticks. With bid 79.99 and tick size
		// 0.01 that gives 79.04.
		CVSOrder profitRepriced = replaceOrderPrice(profitReplaced, (orderSide == Side.BUY) ? priceSnap.getAsk() + (replaceBuySellOrderDistance * contract.getTickSize()) : priceSnap.getBid() - (replaceBuySellOrderDistance * contract.getTickSize()), controller, log);
		if (profitRepriced == null) return;

		pause();
		// For a sell, the new stop price is the bid plus 115 ticks, 5 ticks nearer the bid than
		// before.
		CVSOrder stopRepriced = replaceOrderPrice(stopReplaced, (orderSide == Side.BUY) ? priceSnap.getAsk() - (replaceBuySellOrderDistance2 * contract.getTickSize()) : priceSnap.getBid() + (replaceBuySellOrderDistance2 * contract.getTickSize()), controller, log);
		if (stopRepriced == null) return;

		pause();
		// Only the repriced profit order is filled, for its whole quantity of 1.
		CVSOrder profitFilled = fillOrder(profitRepriced, fillOrderQty, controller, log);
		if (profitFilled == null) return;

		pause();
		// The load binds the saved state to order4b, the order returned by the full entry fill.
		OrderContingency restored = loadContingencyForOrder(stateBefore, order4b, controller, log);
		if (restored == null) return;

		// The fourth and last arguments are both 0 (0 + 0 and 0), and the third is 1.
		if (!verifyEntryAndExit(restored, expectedUnplaced3, expectedPlaced3, expectedEntryOrdersFilled3, expectedQtyOnStop3 + expectedStopOrdersPlaced3, expectedStop3, controller, log)) return;
		// After the load, the restored contingency is expected to report COMPLETE_FILLED status.
		if (!verifyStatus(restored, OrderState2.COMPLETE_FILLED, controller, log)) return;

		succeed("passed");
	}
}
