/*
 * Sells 20 with a stop order 50 ticks below the displayed bid, fills 2, re-prices it to 60 ticks
 * below the bid, attaches an OCO bracket to the re-priced order, and checks the counts. It then
 * scans the paper-trading working orders for the contract, requires each exit order of the
 * contingency to be marked manual, and remembers its id. After filling the remaining 18 on the
 * entry, it rescans and requires every other exit order to be automated. Any null result, failed
 * check or null list element ends the run without success.
 */
package CVS.attachscenarios;

import CVS.collections.ObjectListView;
import CVS.orderentry.OrderEntryAPI;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TradingMode;

public class StopManualAutoScenario extends OcoBracketScenario {
  public StopManualAutoScenario() {
    super("STOP - " + "L - Manual/Automatic orders verification");

    appendLog("Order: Sell 20 @BID - 50 ticks STOP");
    appendLog("Fill: +2");
    appendLog("Replace: @BID - 60 ticks");
    appendLog("Attach: Stop Loss @Ask + 120 ticks, Profitable @BID - 100 ticks");
    appendLog("Verify: Buy 18 placed");
    appendLog("Verify: Buy 18 STOP unplaced");
    appendLog("Verify: Entry 0 filled");
    appendLog("Verify: Exit 0 filled");
    appendLog("Verify if the order is manual: isManual = true");
    appendLog("Fill Order: +18");
    appendLog("Verify: Buy 18 placed");
    appendLog("Verify: Buy 0 STOP unplaced");
    appendLog("Verify: Buy 18 STOP placed");
    appendLog("Verify: Entry 18 filled");
    appendLog("Verify: Exit 0 filled");
    appendLog("Verify if the order is automated: isAutomated = true");
  }

  @Override
  protected void execute(ContingencyController controller, TestLogger logger) {
    String symbol = "ECL1-";
    Contract primary = OrderSlotRegistry.getInstance().getPrimary();

    if (primary != null) {
      symbol = primary.getName();
    }

    Side side = Side.SELL;
    int entryQty = 20;
    int partialFill = 2;
    int finalFill = 18;
    int entryTicks = 50;
    int replaceTicks = 60;
    int stopTicks = 120;
    int profitableTicks = 100;
    // Before the final fill 18 remain with nothing filled. After filling those 18, entry filled is
    // 18 and the 18 exit contracts count as placed, so the later combined argument is 18 + 18 =
    // 36.
    int manualQty = 18;
    int manualEntryFilled = 0;
    int manualExitFilled = 0;
    int manualWorking = 18;
    int manualUnplaced = 18;
    int automatedQty = 18;
    int automatedEntryFilled = 18;
    int automatedExitFilled = 0;
    int automatedWorking = 18;
    int automatedPlaced = 18;
    int automatedUnplaced = 0;
    AccountDescription account;
    Contract contract;
    PriceSnapshot prices;
    CVSOrder entry;
    CVSOrder filled;
    CVSOrder replaced;
    OcoStopLossOrProfitableExit descriptor;
    OrderContingency contingency;
    String manualOrderId = null;
    ObjectListView workingOrders;

    account = loadAccount(controller, logger);

    if (account == null) {
      return;
    }

    contract = loadContract(symbol, controller, logger);

    if (contract == null) {
      return;
    }

    prices = loadRange(side, contract, controller, logger);

    if (prices == null) {
      return;
    }

    entry = placeOrder(
      side,
      entryQty,
      contract,
      side == Side.BUY
        ? prices.getDisplayAsk() + (contract.getTickSize() * entryTicks)
        : prices.getDisplayBid() - (contract.getTickSize() * entryTicks),
      OrderType.STOP,
      controller,
      logger
    );

    if (entry == null) {
      return;
    }

    filled = fillOrder(entry, partialFill, controller, logger);

    if (filled == null) {
      return;
    }

    // For SELL the replace price is bid - 60 ticks, 10 ticks further below the bid than the entry.
    replaced = replaceOrderPrice(
      filled,
      side == Side.BUY
        ? prices.getDisplayAsk() + (contract.getTickSize() * replaceTicks)
        : prices.getDisplayBid() - (contract.getTickSize() * replaceTicks),
      controller,
      logger
    );

    if (replaced == null) {
      return;
    }

    // With a SELL source the exit side is BUY: the stop is at ask + 120 ticks and the profitable
    // exit at bid - 100 ticks. Both are taken as offsets from the replaced price without negation.
    descriptor = createStopDescriptor(
      replaced,
      side == Side.BUY
        ? prices.getDisplayBid() - (contract.getTickSize() * stopTicks)
        : prices.getDisplayAsk() + (contract.getTickSize() * stopTicks),
      side == Side.BUY
        ? prices.getDisplayAsk() + (contract.getTickSize() * profitableTicks)
        : prices.getDisplayBid() - (contract.getTickSize() * profitableTicks)
    );

    if (descriptor == null) {
      return;
    }

    contingency = attachContingency(descriptor, replaced, controller, logger);

    if (contingency == null) {
      return;
    }

    if (
      !verifyEntryAndExit(
        contingency,
        manualQty,
        manualEntryFilled,
        manualExitFilled,
        manualWorking,
        manualUnplaced,
        controller,
        logger
      )
    ) {
      return;
    }

    pause();
    // Working orders are read for paper trading mode only, and a null list ends the run.
    workingOrders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(
      account,
      TradingMode.PAPER,
      contract
    );

    if (workingOrders == null) {
      return;
    }

    // Each order the contingency classes as EXIT must pass verifyManual; manualOrderId keeps the
    // id of the last such order, and a null element ends the run.
    for (CVSOrder order : (Iterable<CVSOrder>) workingOrders) {
      if (order == null) {
        return;
      }

      if (contingency.orderRelation(order) == ContingencyRole.EXIT) {
        manualOrderId = order.getThisOrderId();

        if (!verifyManual(order, logger)) {
          return;
        }
      }
    }

    pause();
    pause();

    // The final fill goes to the replaced order, filling its remaining 18; the expected counts
    // then show the exits moved from unplaced to placed.
    if (fillOrder(replaced, finalFill, controller, logger) == null) {
      return;
    }

    pause();

    if (
      !verifyEntryAndExit(
        contingency,
        automatedQty,
        automatedEntryFilled,
        automatedExitFilled,
        automatedWorking + automatedPlaced,
        automatedUnplaced,
        controller,
        logger
      )
    ) {
      return;
    }

    pause();
    workingOrders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(
      account,
      TradingMode.PAPER,
      contract
    );

    if (workingOrders == null) {
      return;
    }

    // Exit orders other than the one checked as manual must now be automated
    for (CVSOrder order : (Iterable<CVSOrder>) workingOrders) {
      if (order == null) {
        return;
      }

      // String.equals against a null manualOrderId is false, so if no exit order was seen in the
      // first scan, every exit order here is checked for automation.
      if (!order.getThisOrderId().equals(manualOrderId)) {
        if (contingency.orderRelation(order) == ContingencyRole.EXIT && !verifyAutomated(order, logger)) {
          return;
        }
      }
    }

    succeed("passed");
  }
}
