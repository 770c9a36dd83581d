/*
 * Builds a reversed sell OCO contingency of 5 through createReversedDescriptor and fills it twice:
 * first 2 on the stop-loss-exit member, then 2 on the profitable-exit member. The whole
 * contingency's quantities are checked before any fill and after each fill. For each fill, the
 * member is fetched by order type, its placed orders are awaited and the first one is filled. Any
 * null or false helper result ends execute before succeed.
 */
package CVS.q.u.J.a.a.contingency;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.Side;

public class ReversedContingencyScenario extends ContingencyBase {
  public ReversedContingencyScenario() {
    super("I - create reversed contingency, fill stop loss, fill profitable");
    addStep("Create: SELL 5 OCO Stop Loss @ASK + 100 ticks REVERSED / Profitable Exit @BID - 100 ticks REVERSED");
    addStep("Verify: Sell 10 Profitable");
    addStep("Verify: Sell 10 STOP");
    addStep("Verify: Entry 0 filled");
    addStep("Verify: Exit 0 filled");
    addStep("Fill Stop Loss: +2");
    addStep("Verify: Sell 8 Profitable");
    addStep("Verify: Sell 8 STOP");
    addStep("Verify: Entry 0 filled");
    addStep("Verify: Exit 2 filled");
    addStep("Fill Profitable: +2");
    addStep("Verify: Sell 6 Profitable");
    addStep("Verify: Sell 6 STOP");
    addStep("Verify: Entry 0 filled");
    addStep("Verify: Exit 4 filled");
  }

  @Override
  protected void execute(ContingencyController paramContingencyController, TestLogger paramTestLogger) {
    // Default contract name, used only when the registry has no primary contract.
    String str = "ECL1-";

    OrderSlotRegistry orderSlotRegistry = OrderSlotRegistry.getInstance();
    Contract contract = orderSlotRegistry.getPrimary();
    if (contract != null) str = contract.getName();

    Side side = Side.SELL;
    int quantity = 5;
    int filledQuantity = 2;

    int entryLineTicks = 100;
    int exitLineTicks = 100;

    // Before any fill: 20 profitable and 10 + 10 = 20 passed as the summed count, four and two
    // times the quantity of 5 given to the descriptor.
    int profitableVerifyQuantity0 = 20;
    int entryVerifyFill0 = 0;
    int exitVerifyFill0 = 0;
    int stopVerifyQuantity0 = 0;
    int automationQuantity0 = 10;
    int manualQuantity0 = 10;

    // After the stop-loss fill of 2: 16 profitable, a summed count of 8 + 8 = 16, and 2 filled on
    // the exit.
    int profitableVerifyQuantity = 16;
    int entryVerifyFill = 0;
    int exitVerifyFill = 2;
    int stopVerifyQuantity = 0;
    int automationQuantity = 8;
    int manualQuantity = 8;

    // After the profitable fill of 2: 12 profitable, a summed count of 6 + 6 = 12, and an exit
    // fill of 4, because the exit fill adds up over both fills.
    int profitableVerifyQuantity2 = 12;
    int entryVerifyFill2 = 0;
    int exitVerifyFill2 = 4;
    int stopVerifyQuantity2 = 0;
    int automationQuantity2 = 6;
    int manualQuantity2 = 6;

    AccountDescription accountDescription = loadAccount(paramContingencyController, paramTestLogger);
    if (accountDescription == null) return;
    Contract contract2 = loadContract(str, paramContingencyController, paramTestLogger);
    if (contract2 == null) return;
    PriceSnapshot priceSnapshot = loadRange(side, contract2, paramContingencyController, paramTestLogger);
    if (priceSnapshot == null) return;
    // Prices follow the same rule as the standard case (for SELL, bid minus 100 ticks and ask plus
    // 100 ticks) but are passed to createReversedDescriptor.
    OcoStopLossOrProfitableExit ocoStopLossOrProfitableExit = createReversedDescriptor(accountDescription, side, quantity, contract2, (side == Side.BUY) ? (priceSnapshot.getDisplayAsk() + contract2.getTickSize() * entryLineTicks) : (priceSnapshot.getDisplayBid() - contract2.getTickSize() * entryLineTicks), (side == Side.BUY) ? (priceSnapshot.getDisplayBid() - contract2.getTickSize() * exitLineTicks) : (priceSnapshot.getDisplayAsk() + contract2.getTickSize() * exitLineTicks));
    if (ocoStopLossOrProfitableExit == null) return;
    OrderContingency orderContingency = createContingency(accountDescription, ocoStopLossOrProfitableExit, paramContingencyController, paramTestLogger);
    if (orderContingency == null) return;
    if (!verifyEntryAndExit(orderContingency, profitableVerifyQuantity0, entryVerifyFill0, exitVerifyFill0, (automationQuantity0 + manualQuantity0), stopVerifyQuantity0, paramContingencyController, paramTestLogger)) return;
    pause();
    // The stop-loss member is filled first; the profitable member is fetched only after the second
    // quantity check has passed.
    OrderContingency orderContingency2 = fetchMember(orderContingency, OrderType.STOP_LOSS_EXIT, paramContingencyController, paramTestLogger);
    if (orderContingency2 == null) return;
    pause();
    ObjectList objectList = waitForPlacedOrders(orderContingency2, paramContingencyController, paramTestLogger);
    if (objectList == null) return;
    // The order is read before release() is called on the list.
    CVSOrder cVSOrder = (CVSOrder) objectList.first();
    objectList.release();
    pause();
    CVSOrder cVSOrder2 = fillOrder(cVSOrder, filledQuantity, paramContingencyController, paramTestLogger);
    if (cVSOrder2 == null) return;
    pause();
    if (!verifyEntryAndExit(orderContingency, profitableVerifyQuantity, entryVerifyFill, exitVerifyFill, (automationQuantity + manualQuantity), stopVerifyQuantity, paramContingencyController, paramTestLogger)) return;
    pause();
    pause();
    // Fetched anew from the parent contingency after the stop-loss fill, not reused from the
    // earlier lookup.
    OrderContingency orderContingency3 = fetchMember(orderContingency, OrderType.PROFITABLE_EXIT, paramContingencyController, paramTestLogger);
    if (orderContingency3 == null) return;
    ObjectList objectList2 = waitForPlacedOrders(orderContingency3, paramContingencyController, paramTestLogger);
    if (objectList2 == null) return;
    CVSOrder cVSOrder3 = (CVSOrder) objectList2.first();
    objectList2.release();
    pause();
    // The same filledQuantity of 2 serves both fills, which is why the exit fill expected
    // afterwards doubles to 4.
    CVSOrder cVSOrder4 = fillOrder(cVSOrder3, filledQuantity, paramContingencyController, paramTestLogger);
    if (cVSOrder4 == null) return;
    pause();
    pause();
    // The final check uses the third set of expected values.
    if (!verifyEntryAndExit(orderContingency, profitableVerifyQuantity2, entryVerifyFill2, exitVerifyFill2, (automationQuantity2 + manualQuantity2), stopVerifyQuantity2, paramContingencyController, paramTestLogger)) return;
    succeed("passed");
  }
}
