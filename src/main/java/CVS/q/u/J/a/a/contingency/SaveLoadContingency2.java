/*
 * Checks that a contingency saved to XML and then loaded back reflects a fill that happened after
 * the save. It creates a sell OCO contingency of 5, checks its starting quantities and takes the
 * first placed order of the stop-loss-exit member. It then saves the contingency, fills 2 on that
 * order, loads a contingency from the saved node and verifies the loaded one. Any null or false
 * helper result ends execute before succeed.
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
import CVS.xml.XmlNode;

public class SaveLoadContingency2 extends ContingencyBase {
  public SaveLoadContingency2() {
    super("J - create the contingency, save, fill stop, load");
    addStep("Create: SELL 5 OCO Stop Loss @ASK + 100 ticks / Profitable Exit @BID - 100 ticks");
    addStep("Verify: Sell 5 Profitable");
    addStep("Verify: Sell 5 STOP");
    addStep("Verify: Entry 0 filled");
    addStep("Verify: Exit 0 filled");
    addStep("Save");
    addStep("Fill Stop Loss: +2");
    addStep("Load");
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

    // Before the fill: 10 profitable, no fills, and 5 + 5 = 10 passed as the summed count.
    int profitableVerifyQuantity0 = 10;
    int entryVerifyFill0 = 0;
    int exitVerifyFill0 = 0;
    int stopVerifyQuantity0 = 0;
    int automationQuantity0 = 5;
    int manualQuantity0 = 5;

    // Expected on the loaded contingency: 6 profitable, exit filled 2, and 3 + 3 = 6 passed as the
    // summed count.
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
    // For SELL the first price is bid minus 100 ticks and the second is ask plus 100 ticks, with
    // each tick worth the contract's tick size.
    OcoStopLossOrProfitableExit ocoStopLossOrProfitableExit = createStandardDescriptor(accountDescription, side, quantity, contract2, (side == Side.BUY) ? (priceSnapshot.getDisplayAsk() + contract2.getTickSize() * entryLineTicks) : (priceSnapshot.getDisplayBid() - contract2.getTickSize() * entryLineTicks), (side == Side.BUY) ? (priceSnapshot.getDisplayBid() - contract2.getTickSize() * exitLineTicks) : (priceSnapshot.getDisplayAsk() + contract2.getTickSize() * exitLineTicks));
    if (ocoStopLossOrProfitableExit == null) return;
    OrderContingency orderContingency = createContingency(accountDescription, ocoStopLossOrProfitableExit, paramContingencyController, paramTestLogger);
    if (orderContingency == null) return;
    if (!verifyEntryAndExit(orderContingency, profitableVerifyQuantity0, entryVerifyFill0, exitVerifyFill0, (automationQuantity0 + manualQuantity0), stopVerifyQuantity0, paramContingencyController, paramTestLogger)) return;
    pause();
    OrderContingency orderContingency2 = fetchMember(orderContingency, OrderType.STOP_LOSS_EXIT, paramContingencyController, paramTestLogger);
    if (orderContingency2 == null) return;
    ObjectList objectList = waitForPlacedOrders(orderContingency2, paramContingencyController, paramTestLogger);
    if (objectList == null) return;
    // The order to fill is read before the save, and the save happens before the fill. Moving
    // saveContingency after fillOrder would stop this from testing a node written before the fill.
    CVSOrder cVSOrder = (CVSOrder) objectList.first();
    objectList.release();
    XmlNode xmlNode = saveContingency(orderContingency, paramContingencyController, paramTestLogger);
    if (xmlNode == null) return;
    pause();
    CVSOrder cVSOrder2 = fillOrder(cVSOrder, filledQuantity, paramContingencyController, paramTestLogger);
    if (cVSOrder2 == null) return;
    pause();
    // Built from the node saved before the fill, not from the live contingency.
    OrderContingency orderContingency2_loaded = loadContingency(xmlNode, paramContingencyController, paramTestLogger);
    if (orderContingency2_loaded == null) return;
    pause();
    // Verification runs on the loaded contingency, not the original, and expects the fill of 2 to
    // show as exit filled 2 with 6 profitable.
    if (!verifyEntryAndExit(orderContingency2_loaded, profitableVerifyQuantity, entryVerifyFill, exitVerifyFill, (automationQuantity + manualQuantity), stopVerifyQuantity, paramContingencyController, paramTestLogger)) return;
    succeed("passed");
  }
}
