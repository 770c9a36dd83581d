/*
 * Drives a sell OCO contingency of 20 through a series of partial fills on its profitable-exit
 * member and checks that it ends fully filled. After the first quantity check, the profitable
 * member is fetched once. Before each of four fills of 1, 5, 2 and 12 (20 in all), its placed
 * orders are awaited again and the first one is filled, so every fill hits whichever order is
 * working at that moment. A fifth fill of 3 is tried if the member still has an order, and then
 * the quantities and the COMPLETE_FILLED state are checked.
 */
package CVS.q.u.J.a.a.contingency;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.OrderType;
import CVS.contingency.ThreadAffinityGuard;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.Side;

public class PartialFillContingency extends ContingencyBase {
  public PartialFillContingency() {
    super("K - create contingency, suspend, have multiple partial fills on profitable, then completely fill profitable, resume");
    addStep("Create: SELL 20 OCO Stop Loss @ASK + 100 ticks / Profitable Exit @BID - 100 ticks");
    addStep("Verify: Sell 20 Profitable");
    addStep("Verify: Sell 20 STOP");
    addStep("Verify: Entry 0 filled");
    addStep("Verify: Exit 0 filled");
    addStep("Fill Profitable: +1, +5, +2, +12");
    addStep("Verify: Sell 3 Profitable");
    addStep("Verify: Sell 3 STOP");
    addStep("Verify: Entry 0 filled");
    addStep("Verify: Exit 2 filled");
  }

  @Override
  protected void execute(ContingencyController paramContingencyController, TestLogger paramTestLogger) {
    // Default contract name, used unless the registry holds a primary contract.
    String str = "ES1-";

    OrderSlotRegistry orderSlotRegistry = OrderSlotRegistry.getInstance();
    Contract contract = orderSlotRegistry.getPrimary();
    if (contract != null) str = contract.getName();

    Side side = Side.SELL;
    int quantity = 20;
    int filledQuantity1 = 1;
    int filledQuantity2 = 5;
    int filledQuantity3 = 2;
    int filledQuantity4 = 12;
    int filledQuantity5 = 3;

    // Prices sit 50 ticks from the market here. For SELL they are bid minus 50 × tick size and ask
    // plus 50 × tick size, so a 0.25 tick moves each price by 12.50.
    int entryLineTicks = 50;
    int exitLineTicks = 50;

    // Expected before any fill: 40 profitable, no entry or exit fills, and 20 + 20 = 40 passed as
    // the summed automation and manual count.
    int profitableVerifyQuantity0 = 40;
    int entryVerifyFill0 = 0;
    int exitVerifyFill0 = 0;
    int stopVerifyQuantity0 = 0;
    int automationQuantity0 = 20;
    int manualQuantity0 = 20;

    // Expected after all fills: nothing left profitable, exit filled 20 (the four fills 1 + 5 + 2
    // + 12), and 0 + 0 passed as the summed count.
    int profitableVerifyQuantity = 0;
    int entryVerifyFill = 0;
    int exitVerifyFill = 20;
    int stopVerifyQuantity = 0;
    int automationQuantity = 0;
    int manualQuantity = 0;

    AccountDescription accountDescription = loadAccount(paramContingencyController, paramTestLogger);
    if (accountDescription == null) return;
    Contract contract2 = loadContract(str, paramContingencyController, paramTestLogger);
    if (contract2 == null) return;
    PriceSnapshot priceSnapshot = loadRange(side, contract2, paramContingencyController, paramTestLogger);
    if (priceSnapshot == null) return;
    OcoStopLossOrProfitableExit ocoStopLossOrProfitableExit = createStandardDescriptor(accountDescription, side, quantity, contract2, (side == Side.BUY) ? (priceSnapshot.getDisplayAsk() + contract2.getTickSize() * entryLineTicks) : (priceSnapshot.getDisplayBid() - contract2.getTickSize() * entryLineTicks), (side == Side.BUY) ? (priceSnapshot.getDisplayBid() - contract2.getTickSize() * exitLineTicks) : (priceSnapshot.getDisplayAsk() + contract2.getTickSize() * exitLineTicks));
    if (ocoStopLossOrProfitableExit == null) return;
    OrderContingency orderContingency = createContingency(accountDescription, ocoStopLossOrProfitableExit, paramContingencyController, paramTestLogger);
    if (orderContingency == null) return;
    if (!verifyEntryAndExit(orderContingency, profitableVerifyQuantity0, entryVerifyFill0, exitVerifyFill0, (automationQuantity0 + manualQuantity0), stopVerifyQuantity0, paramContingencyController, paramTestLogger)) return;
    pause();

    // Every return between this register and the matching unregister first unregisters
    // "profitable_assure", so the tag is not left registered when execute ends early. Any new
    // early exit added in this block must do the same.
    ThreadAffinityGuard.getInstance().register("profitable_assure");

    OrderContingency orderContingency2 = fetchMember(orderContingency, OrderType.PROFITABLE_EXIT, paramContingencyController, paramTestLogger);
    if (orderContingency2 == null) { ThreadAffinityGuard.getInstance().unregister("profitable_assure"); return; }
    // The placed-order list is fetched fresh before each fill because an earlier partial fill can
    // change which order comes first. The first order is read before release() is called on the
    // list.
    ObjectList objectList = waitForPlacedOrders(orderContingency2, paramContingencyController, paramTestLogger);
    if (objectList == null) { ThreadAffinityGuard.getInstance().unregister("profitable_assure"); return; }
    CVSOrder cVSOrder = (CVSOrder) objectList.first();
    objectList.release();
    CVSOrder cVSOrder2 = fillOrder(cVSOrder, filledQuantity1, paramContingencyController, paramTestLogger);
    if (cVSOrder2 == null) { ThreadAffinityGuard.getInstance().unregister("profitable_assure"); return; }
    pause();
    ObjectList objectList2 = waitForPlacedOrders(orderContingency2, paramContingencyController, paramTestLogger);
    if (objectList2 == null) { ThreadAffinityGuard.getInstance().unregister("profitable_assure"); return; }
    CVSOrder cVSOrder3 = (CVSOrder) objectList2.first();
    objectList2.release();
    CVSOrder cVSOrder4 = fillOrder(cVSOrder3, filledQuantity2, paramContingencyController, paramTestLogger);
    if (cVSOrder4 == null) { ThreadAffinityGuard.getInstance().unregister("profitable_assure"); return; }
    pause();
    ObjectList objectList3 = waitForPlacedOrders(orderContingency2, paramContingencyController, paramTestLogger);
    if (objectList3 == null) { ThreadAffinityGuard.getInstance().unregister("profitable_assure"); return; }
    CVSOrder cVSOrder5 = (CVSOrder) objectList3.first();
    objectList3.release();
    CVSOrder cVSOrder6 = fillOrder(cVSOrder5, filledQuantity3, paramContingencyController, paramTestLogger);
    if (cVSOrder6 == null) { ThreadAffinityGuard.getInstance().unregister("profitable_assure"); return; }
    pause();
    ObjectList objectList4 = waitForPlacedOrders(orderContingency2, paramContingencyController, paramTestLogger);
    if (objectList4 == null) { ThreadAffinityGuard.getInstance().unregister("profitable_assure"); return; }
    CVSOrder cVSOrder7 = (CVSOrder) objectList4.first();
    objectList4.release();
    CVSOrder cVSOrder8 = fillOrder(cVSOrder7, filledQuantity4, paramContingencyController, paramTestLogger);
    if (cVSOrder8 == null) { ThreadAffinityGuard.getInstance().unregister("profitable_assure"); return; }
    // The first tag is dropped before the second is registered, so the two tags are never
    // registered at the same time.
    ThreadAffinityGuard.getInstance().unregister("profitable_assure");
    ThreadAffinityGuard.getInstance().register("exit_order_update");

    // A null result here is not treated as a failure: the fill of 3 is skipped and the run goes on
    // to the final checks.
    CVSOrder cVSOrder2_5 = waitForFirstOrder(orderContingency2, paramContingencyController, paramTestLogger);
    if(cVSOrder2_5 != null) {
      CVSOrder cVSOrder9 = fillOrder(cVSOrder2_5, filledQuantity5, paramContingencyController, paramTestLogger);
      if (cVSOrder9 == null) { ThreadAffinityGuard.getInstance().unregister("exit_order_update"); return; }
    }
    ThreadAffinityGuard.getInstance().unregister("exit_order_update");
    pause();

    // Checked against the original contingency, not against the member that was fetched for
    // filling.
    if (!verifyEntryAndExit(orderContingency, profitableVerifyQuantity, entryVerifyFill, exitVerifyFill, (automationQuantity + manualQuantity), stopVerifyQuantity, paramContingencyController, paramTestLogger)) return;

    // Beyond the quantities, the contingency as a whole must report COMPLETE_FILLED before the run
    // can pass.
    if (!verifyStatus(orderContingency, OrderState2.COMPLETE_FILLED, paramContingencyController, paramTestLogger)) return;

    succeed("passed");
  }

}
