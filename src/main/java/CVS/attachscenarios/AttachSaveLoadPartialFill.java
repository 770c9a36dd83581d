/*
 * Checks that a saved OCO bracket state can be loaded back onto a fully filled sell entry after
 * its live exit orders were resized and partly filled. The run attaches the bracket to an unfilled
 * 5-lot order, fills the entry, then looks up the stop-loss and profitable-exit members and their
 * first orders. It then saves the contingency, replaces both exit quantities, partly fills each,
 * and loads the saved XML against the filled entry. Every helper result feeds the next step, and a
 * null or false result ends the run before succeed.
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

public class AttachSaveLoadPartialFill extends OcoBracketScenario
{
	public AttachSaveLoadPartialFill()
	{
		super("LMT - Q - attach to order, save, cxlr stop/profitable qty, partial fill stop/profitable qty, load");
		appendLog("Order: Sell 5 @ASK + 100 ticks");
		appendLog("Attach: OCO Stop Loss @ASK + 120 ticks / Profitable Exit @BID - 100 ticks");
		appendLog("Verify: Buy 5 unplaced");
		appendLog("Verify: Buy 0 placed");
		appendLog("Verify: Buy 5 STOP");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Fill order: +5");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 5 placed");
		appendLog("Verify: Buy 5 STOP");
		appendLog("Verify: Entry 5 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Save");
		appendLog("Replace: Buy 5 @ASK + 120");
		appendLog("   with: Buy 9 @ASK + 120");
		appendLog("Replace: Buy 5 @BID + 100");
		appendLog("   with: Buy 7 @BID + 100");
		appendLog("Partial fill stop: +3");
		appendLog("Partial fill profitable: +2");
		appendLog("Load");
		appendLog("Verify: Buy 0 unplaced");
		appendLog("Verify: Buy 2 placed");
		appendLog("Verify: Buy 4 STOP");
		appendLog("Verify: Entry 5 filled");
		appendLog("Verify: Exit 5 filled");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger log)
	{
		// This literal contract name is used only when the registry has no primary contract.
		String contractName = "ECL1-";
		Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null)
			contractName = primary.getName();

		// The quantities in this scenario: the entry is 5, the stop order is resized to 9 and then
		// filled 3, and the profit order is resized to 7 and then filled 2.
		Side orderSide = Side.SELL;
		int orderQty = 5;
		int partialFillSizeBuy = 3;
		int partialFillSizeSell = 2;
		int buyOrderQty = 9;
		int sellOrderQty = 7;
		int orderDistance = 100;
		int buySellOrderDistance = 100;
		int buySellOrderDistance2 = 120;
		int expectedUnplaced1 = 5;
		int expectedPlaced1 = 0;
		int expectedQtyOnStop1 = 5;
		int expectedStop1 = 0;
		int expectedStopOrdersPlaced1 = expectedStop1 + orderQty;
		int expectedEntryOrdersFilled1 = 0;
		int expectedUnplaced2 = 5;
		int expectedPlaced2 = 5;
		int expectedQtyOnStop2 = 5;
		int expectedStop2 = 0;
		int expectedStopOrdersPlaced2 = expectedStop2 + orderQty;
		int expectedEntryOrdersFilled2 = 0;
		int expectedUnplaced3 = 5;
		int expectedPlaced3 = 5;
		int expectedQtyOnStop3 = 0;
		int expectedStop3 = 2;
		// This works out to 2 + (5 - 3) = 4.
		int expectedStopOrdersPlaced3 = expectedStop3 + (orderQty - partialFillSizeBuy);
		int expectedEntryOrdersFilled3 = 5;

		if (loadAccount(controller, log) == null) return;

		Contract contract = loadContract(contractName, controller, log);
		if (contract == null) return;

		PriceSnapshot priceSnap = loadRange(orderSide, contract, controller, log);
		if (priceSnap == null) return;

		double entryPrice = (orderSide == Side.BUY) ? priceSnap.getBid() - (orderDistance * contract.getTickSize()) : priceSnap.getAsk() + (orderDistance * contract.getTickSize());
		CVSOrder order1 = placeOrder(orderSide, orderQty, contract, entryPrice, controller, log);
		if (order1 == null) return;

		double stopPrice = (orderSide == Side.BUY) ? priceSnap.getAsk() - (buySellOrderDistance2 * contract.getTickSize()) : priceSnap.getBid() + (buySellOrderDistance2 * contract.getTickSize());
		double targetPrice = (orderSide == Side.BUY) ? priceSnap.getAsk() + (buySellOrderDistance * contract.getTickSize()) : priceSnap.getBid() - (buySellOrderDistance * contract.getTickSize());
		OcoStopLossOrProfitableExit descriptor = createStopDescriptor(order1, stopPrice, targetPrice);
		if (descriptor == null) return;

		// pause() separates each action from the step that follows it.
		pause();
		OrderContingency contingency = attachContingency(descriptor, order1, controller, log);
		if (contingency == null) return;

		pause();
		// The fourth argument is 0 + (0 + 5) = 5, and the last argument is 5.
		if (!verifyEntryAndExit(contingency, expectedUnplaced1, expectedPlaced1, expectedEntryOrdersFilled1, expectedStop1 + expectedStopOrdersPlaced1, expectedQtyOnStop1, controller, log)) return;

		// The whole entry quantity of 5 is filled here, which is what lets the member lookups
		// below find live exit orders.
		CVSOrder order4b = fillOrder(order1, orderQty, controller, log);
		if (order4b == null) return;

		pause();
		// The fourth argument is 5 + 5 = 10.
		if (!verifyEntryAndExit(contingency, expectedUnplaced2, expectedPlaced2, expectedEntryOrdersFilled2, expectedQtyOnStop2 + expectedStopOrdersPlaced2, expectedStop2, controller, log)) return;

		// Each member is found by its OrderType and then waited on for its first order. The stop
		// and profit orders are the only exit orders this scenario replaces and fills.
		OrderContingency stopMember = fetchMember(contingency, OrderType.STOP_LOSS_EXIT, controller, log);
		if (stopMember == null) return;

		CVSOrder stopOrder = waitForFirstOrder(stopMember, controller, log);
		if (stopOrder == null) return;

		OrderContingency profitMember = fetchMember(contingency, OrderType.PROFITABLE_EXIT, controller, log);
		if (profitMember == null) return;

		CVSOrder profitOrder = waitForFirstOrder(profitMember, controller, log);
		if (profitOrder == null) return;

		// The state is captured before any exit order changes, so the load later rebuilds from
		// this earlier state while the live orders have since been resized and partly filled.
		XmlNode stateBefore = saveContingency(contingency, controller, log);
		if (stateBefore == null) return;

		pause();
		// The stop order quantity goes from 5 to 9 and the profit order from 5 to 7. Each replace
		// returns the handle that the matching partial fill uses.
		CVSOrder stopReplaced = replaceOrderQty(stopOrder, buyOrderQty, controller, log);
		if (stopReplaced == null) return;

		pause();
		CVSOrder profitReplaced = replaceOrderQty(profitOrder, sellOrderQty, controller, log);
		if (profitReplaced == null) return;

		pause();
		// The stop order is filled 3 and the profit order 2, both through the replaced handles.
		CVSOrder buyFilled = fillOrder(stopReplaced, partialFillSizeBuy, controller, log);
		if (buyFilled == null) return;

		pause();
		CVSOrder sellFilled = fillOrder(profitReplaced, partialFillSizeSell, controller, log);
		if (sellFilled == null) return;

		pause();
		// The load binds the saved state to order4b, the order returned by the full entry fill.
		OrderContingency restored = loadContingencyForOrder(stateBefore, order4b, controller, log);
		if (restored == null) return;

		// There are two pauses here before the restored contingency is checked.
		pause();
		pause();

		// The fourth argument is 2 + 4 = 6, and the third is 5 entry orders filled.
		if (!verifyEntryAndExit(restored, expectedUnplaced3, expectedPlaced3, expectedEntryOrdersFilled3, expectedStop3 + expectedStopOrdersPlaced3, expectedQtyOnStop3, controller, log)) return;
		// After the load, the restored contingency is expected to report NEW status.
		if (!verifyStatus(restored, OrderState2.NEW, controller, log)) return;

		succeed("passed");
	}
}
