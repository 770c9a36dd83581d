/*
 * Checks an OCO stop-loss/profit-target bracket attached to a sell limit order that was partly
 * filled and then repriced, and checks it again after one more reprice of the entry. The
 * base-class helpers are chained so each takes the result of the one before, and a null or false
 * result ends the run before succeed.
 */
package CVS.attachscenarios;

import CVS.contract.Contract;
import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;

public class AttachReplacedPartialFill extends OcoBracketScenario
{
	public AttachReplacedPartialFill()
	{
		super("LMT - P - attach to replaced partial filled order, then replace order");

		appendLog("Order: Sell 20 @ASK + 100 ticks");
		appendLog("Fill: +2");
		appendLog("Replace: @ASK + 105 ticks");
		appendLog("Attach: Stop Loss @Ask + 120 ticks, Profitable @BID - 100 ticks");
		appendLog("Verify: Buy 18 unplaced");
		appendLog("Verify: Buy 0 placed");
		appendLog("Verify: Buy 18 STOP");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Replace: @ASK + 102 ticks");
		appendLog("Verify: Buy 18 unplaced");
		appendLog("Verify: Buy 0 placed");
		appendLog("Verify: Buy 18 STOP");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
	}

	@Override
	protected void execute(ContingencyController controller, TestLogger log)
	{
		// This literal contract name is used only when the registry has no primary contract.
		String contractName = "ECL1-";
		Contract primary = OrderSlotRegistry.getInstance().getPrimary();
		if (primary != null)
			contractName = primary.getName();

		Side orderSide = Side.SELL;
		int orderQty = 20;
		int fillQty = 2;
		int entryOff1 = 100;
		int replaceOff1 = 105;
		int priceOff2 = 102;
		int stopOff = 120;
		int profitOff = 100;
		// 20 ordered minus the fill of 2 leaves 18, which is the source of every 18 below. The
		// second group repeats the first because only the price changes between the two checks.
		int expectedUnplaced = 18;
		int expectedPlaced = 0;
		int expectedEntryOrdersFilled = 0;
		int expectedQtyOnStop1 = 0;
		int expectedStop1 = 18;
		int expectedQtyOnStop2 = 18;
		int expectedUnplaced2 = 18;
		int expectedPlaced2 = 0;
		int expectedEntryOrdersFilled2 = 0;
		int expectedQtyOnStop1_2 = 0;
		int expectedStop1_2 = 18;
		int expectedQtyOnStop2_2 = 18;

		if (loadAccount(controller, log) == null) return;

		Contract contract = loadContract(contractName, controller, log);
		if (contract == null) return;

		PriceSnapshot priceSnap = loadRange(orderSide, contract, controller, log);
		if (priceSnap == null) return;

		// For a sell, the entry is 100 ticks above the ask. For example, ask 80.00 and tick size
		// 0.01 give 81.00.
		double price1 = (orderSide == Side.BUY) ? priceSnap.getBid() - (entryOff1 * contract.getTickSize()) : priceSnap.getAsk() + (entryOff1 * contract.getTickSize());
		CVSOrder order1 = placeOrder(orderSide, orderQty, contract, price1, controller, log);
		if (order1 == null) return;

		// The fill returns a new order handle, and the reprice operates on that handle.
		CVSOrder order2 = fillOrder(order1, fillQty, controller, log);
		if (order2 == null) return;

		double price2 = (orderSide == Side.BUY) ? priceSnap.getBid() - (replaceOff1 * contract.getTickSize()) : priceSnap.getAsk() + (replaceOff1 * contract.getTickSize());
		CVSOrder order3 = replaceOrderPrice(order2, price2, controller, log);
		if (order3 == null) return;

		// For a sell, the stop is the bid plus 120 ticks and the target is the bid minus 100
		// ticks.
		double stopPrice = (orderSide == Side.BUY) ? priceSnap.getAsk() - (stopOff * contract.getTickSize()) : priceSnap.getBid() + (stopOff * contract.getTickSize());
		double targetPrice = (orderSide == Side.BUY) ? priceSnap.getAsk() + (profitOff * contract.getTickSize()) : priceSnap.getBid() - (profitOff * contract.getTickSize());
		OcoStopLossOrProfitableExit descriptor = createStopDescriptor(order3, stopPrice, targetPrice);
		if (descriptor == null) return;

		OrderContingency contingency = attachContingency(descriptor, order3, controller, log);
		if (contingency == null) return;

		// The fourth argument here is 0 + 18 = 18.
		if (!verifyEntryAndExit(contingency, expectedUnplaced, expectedPlaced, expectedEntryOrdersFilled, expectedQtyOnStop1 + expectedQtyOnStop2, expectedStop1, controller, log)) return;

		double priceLo = (orderSide == Side.BUY) ? priceSnap.getBid() - (priceOff2 * contract.getTickSize()) : priceSnap.getAsk() + (priceOff2 * contract.getTickSize());
		// The reprice targets order3, the order the bracket was attached to, and moves it to ask +
		// 102 ticks.
		CVSOrder order6b = replaceOrderPrice(order3, priceLo, controller, log);
		if (order6b == null) return;

		pause();

		// The fourth argument is again 0 + 18 = 18.
		if (!verifyEntryAndExit(contingency, expectedUnplaced2, expectedPlaced2, expectedEntryOrdersFilled2, expectedQtyOnStop1_2 + expectedQtyOnStop2_2, expectedStop1_2, controller, log)) return;

		succeed("passed");
	}
}
