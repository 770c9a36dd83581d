/*
 * Creates a sell OCO contingency of 5 with prices 100 ticks from the market and checks its
 * starting quantities. It then fills 2 on the first placed order of the stop-loss-exit member and
 * checks the contingency's quantities again. Each helper result is tested in turn, and any null or
 * false result ends execute before succeed.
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

public class StopLossFillContingency extends ContingencyBase {
  public StopLossFillContingency() {
    super("H - create the contingency, fill stop loss");
    addStep("Create: SELL 5 OCO Stop Loss @ASK + 100 ticks / Profitable Exit @BID - 100 ticks");
    addStep("Verify: Sell 5 Profitable");
    addStep("Verify: Sell 5 STOP");
    addStep("Verify: Entry 0 filled");
    addStep("Verify: Exit 0 filled");
    addStep("Fill Stop Loss: +2");
    addStep("Verify: Sell 3 Profitable");
    addStep("Verify: Sell 3 STOP");
    addStep("Verify: Entry 0 filled");
    addStep("Verify: Exit 2 filled");
  }

  @Override
  protected void execute(ContingencyController paramContingencyController, TestLogger paramTestLogger) {
    // Default contract name, replaced by the registry's primary contract name when one is set.
    String str = "ECL1-";

    OrderSlotRegistry orderSlotRegistry = OrderSlotRegistry.getInstance();
    Contract contract = orderSlotRegistry.getPrimary();
    if (contract != null) str = contract.getName();

    Side side = Side.SELL;
    int quantity = 5;
    int filledQuantity = 2;

    int entryLineTicks = 100;
    int exitLineTicks = 100;

    // Before the fill: 10 profitable, no fills, and 5 + 5 = 10 passed as the summed automation and
    // manual count.
    int profitableVerifyQuantity0 = 10;
    int entryVerifyFill0 = 0;
    int exitVerifyFill0 = 0;
    int stopVerifyQuantity0 = 0;
    int automationQuantity0 = 5;
    int manualQuantity0 = 5;

    // After filling 2 of 5 on the stop loss, the profitable quantity goes from 10 to 6 and the
    // summed count from 10 to 3 + 3 = 6, while the exit fill becomes 2.
    int profitableVerifyQuantity = 6;
    int entryVerifyFill = 0;
    int exitVerifyFill = 2;
    int stopVerifyQuantity = 0;
    int automationQuantity = 3;
    int manualQuantity = 3;

    AccountDescription accountDescription = loadAccount(paramContingencyController, paramTestLogger);
    if (accountDescription == null) return;
    Contract contract2 = loadContract(str, paramContingencyController, paramTestLogger);
    if (contract2 == null) return;
    PriceSnapshot priceSnapshot = loadRange(side, contract2, paramContingencyController, paramTestLogger);
    if (priceSnapshot == null) return;
    // For SELL the first price is bid minus 100 ticks and the second is ask plus 100 ticks; with a
    // 0.01 tick and ask 70.05, the second price is 71.05.
    OcoStopLossOrProfitableExit ocoStopLossOrProfitableExit = createStandardDescriptor(accountDescription, side, quantity, contract2, (side == Side.BUY) ? (priceSnapshot.getDisplayAsk() + contract2.getTickSize() * entryLineTicks) : (priceSnapshot.getDisplayBid() - contract2.getTickSize() * entryLineTicks), (side == Side.BUY) ? (priceSnapshot.getDisplayBid() - contract2.getTickSize() * exitLineTicks) : (priceSnapshot.getDisplayAsk() + contract2.getTickSize() * exitLineTicks));
    if (ocoStopLossOrProfitableExit == null) return;
    OrderContingency orderContingency = createContingency(accountDescription, ocoStopLossOrProfitableExit, paramContingencyController, paramTestLogger);
    if (orderContingency == null) return;
    if (!verifyEntryAndExit(orderContingency, profitableVerifyQuantity0, entryVerifyFill0, exitVerifyFill0, (automationQuantity0 + manualQuantity0), stopVerifyQuantity0, paramContingencyController, paramTestLogger)) return;
    pause();
    // The member is found by its order type, STOP_LOSS_EXIT, and the first of its placed orders is
    // the one that gets filled.
    OrderContingency orderContingency2 = fetchMember(orderContingency, OrderType.STOP_LOSS_EXIT, paramContingencyController, paramTestLogger);
    if (orderContingency2 == null) return;
    pause();
    ObjectList objectList = waitForPlacedOrders(orderContingency2, paramContingencyController, paramTestLogger);
    if (objectList == null) return;
    // The order is read from the list before release() is called on it.
    CVSOrder cVSOrder = (CVSOrder) objectList.first();
    objectList.release();
    pause();
    CVSOrder cVSOrder2 = fillOrder(cVSOrder, filledQuantity, paramContingencyController, paramTestLogger);
    if (cVSOrder2 == null) return;
    pause();
    // The whole contingency is checked after the stop-loss fill, using the same expected values as
    // a profitable fill of the same size.
    if (!verifyEntryAndExit(orderContingency, profitableVerifyQuantity, entryVerifyFill, exitVerifyFill, (automationQuantity + manualQuantity), stopVerifyQuantity, paramContingencyController, paramTestLogger)) return;
    succeed("passed");
  }
}
