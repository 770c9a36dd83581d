/*
 * Runs an end-to-end check of an OCO stop-loss/profit-target bracket attached to a sell limit
 * order that has already been partly filled and repriced twice. After the attach it keeps
 * repricing and filling the entry and checks the bracket after each step. The constructor only
 * records the intended steps as log text, and execute drives the real steps through the inherited
 * OcoBracketScenario helpers with the shared controller and logger. Each helper returns the next
 * account, contract, snapshot, order or contingency, so each later step acts on the order the step
 * before returned. A null or false result ends the scenario before succeed is reached.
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

public class AttachReplaceFillSequence extends OcoBracketScenario
{
	public AttachReplaceFillSequence()
	{
		// execute never reads these log lines. Its own constants decide what actually runs, so the
		// two must be edited together to stay in step.
		super("LMT - R - attach to replaced partial filled order, then replace order, fill order, replace order, fill order");

		appendLog("Order: Sell 20 @ASK + 100 ticks");
		appendLog("Fill: +2");
		appendLog("Replace: @ASK + 105 ticks");
		appendLog("Fill: +3");
		appendLog("Replace: @ASK + 103 ticks");
		appendLog("Attach: Stop Loss @Ask + 120 ticks, Profitable @BID - 100 ticks");
		appendLog("Verify: Buy 15 unplaced");
		appendLog("Verify: Buy 0 placed");
		appendLog("Verify: Buy 15 STOP");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Replace: @ASK + 102 ticks");
		appendLog("Verify: Buy 15 unplaced");
		appendLog("Verify: Buy 0 placed");
		appendLog("Verify: Buy 15 STOP");
		appendLog("Verify: Entry 0 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Fill: +3");
		appendLog("Verify: Buy 12 unplaced");
		appendLog("Verify: Buy 3 placed");
		appendLog("Verify: Buy 15 STOP");
		appendLog("Verify: Entry 3 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Replace: @ASK + 105 ticks");
		appendLog("Verify: Buy 12 unplaced");
		appendLog("Verify: Buy 3 placed");
		appendLog("Verify: Buy 15 STOP");
		appendLog("Verify: Entry 3 filled");
		appendLog("Verify: Exit 0 filled");
		appendLog("Fill: +2");
		appendLog("Verify: Buy 10 unplaced");
		appendLog("Verify: Buy 5 placed");
		appendLog("Verify: Buy 15 STOP");
		appendLog("Verify: Entry 5 filled");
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

		// The quantities trace like this: 20 are ordered, and fills of 2 and 3 before the attach
		// leave 15 open, which is why the first two checks expect 15. The later fills of 3 and 2
		// then bring the unplaced count to 12 and then 10.
		Side orderSide = Side.SELL;
		int orderQty = 20;
		int fillQty1 = 2;
		int fillQty2 = 3;
		int fillQty3 = 3;
		int fillQty4 = 2;
		int priceOff1 = 100;
		int replaceOff1 = 105;
		int replaceOff2 = 103;
		int priceOff3 = 102;
		int replaceOff3 = 105;
		int stopOff = 120;
		int profitOff = 100;
		// Each suffix group (1, 1_2, 2_2, 2, 3) holds the values for one checkpoint: after the
		// attach, after the reprice to 102 ticks, after the fill of 3, after the reprice to 105
		// ticks, and after the fill of 2.
		int expectedUnplaced1 = 15;
		int expectedPlaced1 = 0;
		int expectedQtyOnStop1 = 0;
		int expectedStop1 = 15;
		int expectedStopOrdersPlaced1 = 15;
		int expectedEntryOrdersFilled1 = 0;
		int expectedUnplaced1_2 = 15;
		int expectedPlaced1_2 = 0;
		int expectedQtyOnStop1_2 = 0;
		int expectedStop1_2 = 15;
		int expectedStopOrdersPlaced1_2 = 15;
		int expectedEntryOrdersFilled1_2 = 0;
		int expectedUnplaced2 = 12;
		int expectedPlaced2 = 3;
		int expectedQtyOnStop2 = 3;
		int expectedStop2 = 15;
		int expectedStopOrdersPlaced2 = 15;
		int expectedEntryOrdersFilled2 = 0;
		int expectedUnplaced2_2 = 12;
		int expectedPlaced2_2 = 3;
		int expectedQtyOnStop2_2 = 3;
		int expectedStop2_2 = 15;
		int expectedStopOrdersPlaced2_2 = 15;
		int expectedEntryOrdersFilled2_2 = 0;
		int expectedUnplaced3 = 10;
		int expectedPlaced3 = 5;
		int expectedQtyOnStop3 = 5;
		int expectedStop3 = 15;
		int expectedStopOrdersPlaced3 = 15;
		int expectedEntryOrdersFilled3 = 0;

		// These loads must come first: the contract supplies the tick size and the snapshot
		// supplies the bid and ask that every later price is built from.
		if (loadAccount(controller, log) == null) return;

		Contract contract = loadContract(contractName, controller, log);
		if (contract == null) return;

		// All later prices are offsets from this one snapshot, so every reprice is measured from
		// the same bid and ask, not from where the market has moved since.
		PriceSnapshot priceSnap = loadRange(orderSide, contract, controller, log);
		if (priceSnap == null) return;

		// For example, a sell with ask 80.00 and tick size 0.01 gives 80.00 + 100 × 0.01 = 81.00.
		// A buy would instead be placed that many ticks below the bid.
		double price1 = (orderSide == Side.BUY) ? priceSnap.getBid() - (priceOff1 * contract.getTickSize()) : priceSnap.getAsk() + (priceOff1 * contract.getTickSize());
		CVSOrder order1 = placeOrder(orderSide, orderQty, contract, price1, controller, log);
		if (order1 == null) return;

		// The replace that follows takes the order returned by fillOrder, not order1.
		CVSOrder order2 = fillOrder(order1, fillQty1, controller, log);
		if (order2 == null) return;

		double price2 = (orderSide == Side.BUY) ? priceSnap.getBid() - (replaceOff1 * contract.getTickSize()) : priceSnap.getAsk() + (replaceOff1 * contract.getTickSize());
		CVSOrder order3 = replaceOrderPrice(order2, price2, controller, log);
		if (order3 == null) return;

		CVSOrder order4 = fillOrder(order3, fillQty2, controller, log);
		if (order4 == null) return;

		double price3 = (orderSide == Side.BUY) ? priceSnap.getBid() - (replaceOff2 * contract.getTickSize()) : priceSnap.getAsk() + (replaceOff2 * contract.getTickSize());
		CVSOrder order5 = replaceOrderPrice(order4, price3, controller, log);
		if (order5 == null) return;

		// For a sell, the stop sits 120 ticks above the bid and the target 100 ticks below it. For
		// a buy, both are measured from the ask in the opposite directions.
		double stopPrice = (orderSide == Side.BUY) ? priceSnap.getAsk() - (stopOff * contract.getTickSize()) : priceSnap.getBid() + (stopOff * contract.getTickSize());
		double targetPrice = (orderSide == Side.BUY) ? priceSnap.getAsk() + (profitOff * contract.getTickSize()) : priceSnap.getBid() - (profitOff * contract.getTickSize());
		// The bracket is built around order5, the entry after two fills and two reprices.
		OcoStopLossOrProfitableExit descriptor = createStopDescriptor(order5, stopPrice, targetPrice);
		if (descriptor == null) return;

		OrderContingency contingency = attachContingency(descriptor, order5, controller, log);
		if (contingency == null) return;

		// The fourth argument is a sum of two expectations, here 0 + 15 = 15.
		if (!verifyEntryAndExit(contingency, expectedUnplaced1, expectedPlaced1, expectedEntryOrdersFilled1, expectedQtyOnStop1 + expectedStopOrdersPlaced1, expectedStop1, controller, log)) return;

		double priceLo = (orderSide == Side.BUY) ? priceSnap.getBid() - (priceOff3 * contract.getTickSize()) : priceSnap.getAsk() + (priceOff3 * contract.getTickSize());
		CVSOrder order6 = replaceOrderPrice(order5, priceLo, controller, log);
		if (order6 == null) return;

		// pause() is called between each action and the check that reads the contingency's counts.
		pause();

		if (!verifyEntryAndExit(contingency, expectedUnplaced1_2, expectedPlaced1_2, expectedEntryOrdersFilled1_2, expectedQtyOnStop1_2 + expectedStopOrdersPlaced1_2, expectedStop1_2, controller, log)) return;

		CVSOrder order7 = fillOrder(order6, fillQty3, controller, log);
		if (order7 == null) return;

		pause();

		// After the fill of 3, the values passed are 15, 3, 0, 3 + 15 = 18 and 12.
		if (!verifyEntryAndExit(contingency, expectedStop2_2, expectedPlaced2_2, expectedEntryOrdersFilled2_2, expectedQtyOnStop2_2 + expectedStopOrdersPlaced2_2, expectedUnplaced2_2, controller, log)) return;

		double price4 = (orderSide == Side.BUY) ? priceSnap.getBid() - (replaceOff3 * contract.getTickSize()) : priceSnap.getAsk() + (replaceOff3 * contract.getTickSize());
		CVSOrder order8 = replaceOrderPrice(order7, price4, controller, log);
		if (order8 == null) return;

		pause();

		// These values are the same as in the previous check, because only the price changed
		// between the two.
		if (!verifyEntryAndExit(contingency, expectedStop2, expectedPlaced2, expectedEntryOrdersFilled2, expectedQtyOnStop2 + expectedStopOrdersPlaced2, expectedUnplaced2, controller, log)) return;

		CVSOrder order9 = fillOrder(order8, fillQty4, controller, log);
		if (order9 == null) return;

		pause();

		// After the final fill of 2, the values are 15, 5, 0, 5 + 15 = 20 and 10.
		if (!verifyEntryAndExit(contingency, expectedStop3, expectedPlaced3, expectedEntryOrdersFilled3, expectedQtyOnStop3 + expectedStopOrdersPlaced3, expectedUnplaced3, controller, log)) return;

		// This is reached only if every step above returned non-null and every check returned
		// true.
		succeed("passed");
	}
}
