/*
 * Runs a check that sets up a sell OCO contingency and confirms its exit orders are marked manual.
 * It resolves an account, a contract and a price snapshot, builds a sell descriptor of 5 with
 * prices 100 ticks away from the market, creates the contingency and checks its starting
 * quantities. It then walks the paper-mode working orders for that contract and passes each order
 * whose role in the contingency is EXIT to verifyManual. Each helper result is checked in turn,
 * and the first null or false result ends execute without reaching succeed.
 */
package CVS.q.u.J.a.a.contingency;

import java.util.Iterator;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.order.TradingMode;

public class ManualOrderVerification extends ContingencyBase {
  public ManualOrderVerification() {
    super("L - Manual/Automatic orders verification");
    addStep("Create: SELL 5 OCO Stop Loss @ASK + 100 ticks / Profitable Exit @BID - 100 ticks");
    addStep("Verify: Sell 5 Profitable");
    addStep("Verify: Sell 5 STOP");
    addStep("Verify: Entry 0 filled");
    addStep("Verify: Exit 0 filled");
    addStep("Verify if 2 orders are manual: isManual = true");
  }

  @Override
  protected void execute(ContingencyController paramContingencyController, TestLogger paramTestLogger) {
    // Default contract name, replaced by the name of the registry's primary contract when one is
    // set; the result is what loadContract resolves below.
    String str = "ECL1-";
    OrderSlotRegistry orderSlotRegistry = OrderSlotRegistry.getInstance();
    Contract contract = orderSlotRegistry.getPrimary();
    if (contract != null) str = contract.getName();

    Side side = Side.SELL;
    int quantity = 5;

    int entryLineTicks = 100;
    int exitLineTicks = 100;

    // Expected values for the first verifyEntryAndExit call; the automation and manual counts are
    // summed before the call, so 5 + 5 is passed as a single argument of 10.
    int profitableVerifyQuantity0 = 10;
    int entryVerifyFill0 = 0;
    int exitVerifyFill0 = 0;
    int stopVerifyQuantity0 = 0;
    int automationQuantity0 = 5;
    int manualQuantity0 = 5;

    AccountDescription accountDescription = loadAccount(paramContingencyController, paramTestLogger);
    if (accountDescription == null) return;
    Contract contract2 = loadContract(str, paramContingencyController, paramTestLogger);
    if (contract2 == null) return;
    PriceSnapshot priceSnapshot = loadRange(side, contract2, paramContingencyController, paramTestLogger);
    if (priceSnapshot == null) return;
    // Both prices move away from the market by ticks times tick size. For SELL the first is bid
    // minus 100 ticks and the second is ask plus 100 ticks, so a 0.01 tick, bid 70.00 and ask
    // 70.05 give 69.00 and 71.05; for BUY the ask and bid sides swap.
    OcoStopLossOrProfitableExit ocoStopLossOrProfitableExit = createStandardDescriptor(accountDescription, side, quantity, contract2, (side == Side.BUY) ? (priceSnapshot.getDisplayAsk() + contract2.getTickSize() * entryLineTicks) : (priceSnapshot.getDisplayBid() - contract2.getTickSize() * entryLineTicks), (side == Side.BUY) ? (priceSnapshot.getDisplayBid() - contract2.getTickSize() * exitLineTicks) : (priceSnapshot.getDisplayAsk() + contract2.getTickSize() * exitLineTicks));
    if (ocoStopLossOrProfitableExit == null) return;
    OrderContingency orderContingency = createContingency(accountDescription, ocoStopLossOrProfitableExit, paramContingencyController, paramTestLogger);
    if (orderContingency == null) return;
    if (!verifyEntryAndExit(orderContingency, profitableVerifyQuantity0, entryVerifyFill0, exitVerifyFill0, (automationQuantity0 + manualQuantity0), stopVerifyQuantity0, paramContingencyController, paramTestLogger)) return;
    pause();

    // Working orders are read in PAPER mode for the same account and contract used to build the
    // contingency; a null view ends the run without success.
    ObjectListView workingOrders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(accountDescription, TradingMode.PAPER, contract2);
    if (workingOrders == null) return;

    // every exit order of the contingency must be flagged as manual
    Iterator<CVSOrder> it = ((Iterable<CVSOrder>) workingOrders).iterator();
    while (it.hasNext()) {
      CVSOrder order = it.next();
      // A null entry ends the run without success rather than being skipped.
      if (order == null) return;

      if (orderContingency.orderRelation(order) == ContingencyRole.EXIT) {
        if (!verifyManual(order, paramTestLogger)) return;
      }
    }

    // Also reached when no working order has the EXIT role, because the loop then checks nothing.
    succeed("passed");
  }


}
