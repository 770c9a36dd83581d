/*
 * Buys 10 with a stop order above the ask, attaches an OCO bracket, and walks the contingency
 * through partial fills, checking its counts after each step. The steps are 2 entry contracts
 * filled, then 2 filled on the first order of the stop-loss exit, then 3 more on the entry. Each
 * check compares total quantity, entry and exit filled, working plus placed, and unplaced against
 * a hand-computed set. With 5 of 10 entry contracts filled, the contingency must still report NEW
 * at the end.
 */
package CVS.attachscenarios;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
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

public class StopAttachKScenario extends OcoBracketScenario {
  public StopAttachKScenario() {
    super("STOP - " + "K - attach to order, partial fill source order, fill exit placed stop order, partial fill source order");

    appendLog("Order: Buy 10 @ASK STOP + 10 ticks");
    appendLog("Attach: OCO Stop Loss @BID - 100 ticks / Profitable Exit @ASK + 100 ticks");
    appendLog("Verify: Sell 10 Limit");
    appendLog("Verify: Sell 10 STOP unplaced");
    appendLog("Verify: Sell 0 STOP placed");
    appendLog("Verify: Entry 0 filled");
    appendLog("Verify: Exit 0 filled");
    appendLog("Fill source: +2");
    appendLog("Verify: Sell 10 Limit");
    appendLog("Verify: Sell 8 STOP unplaced");
    appendLog("Verify: Sell 2 STOP placed");
    appendLog("Verify: Entry 2 filled");
    appendLog("Verify: Exit 0 filled");
    appendLog("Fill placed limit: +2");
    appendLog("Verify: Sell 10 Limit");
    appendLog("Verify: Sell 8 STOP unplaced");
    appendLog("Verify: Sell 0 STOP placed");
    appendLog("Verify: Entry 2 filled");
    appendLog("Verify: Exit 2 filled");
    appendLog("Fill source: +3");
    appendLog("Verify: Sell 8 Limit placed");
    appendLog("Verify: Sell 5 STOP unplaced");
    appendLog("Verify: Sell 3 STOP placed");
    appendLog("Verify: Entry 5 filled");
    appendLog("Verify: Exit 2 filled");
  }

  @Override
  protected void execute(ContingencyController controller, TestLogger logger) {
    String symbol = "ES1-";
    Contract primary = OrderSlotRegistry.getInstance().getPrimary();

    if (primary != null) {
      symbol = primary.getName();
    }

    Side side = Side.BUY;
    int entryQty = 10;
    int entryTicks = 10;
    int profitableTicks = 100;
    int stopTicks = 100;
    // Entry fills total 2 + 3 = 5 of 10, leaving 5 unplaced at the end; the exit fill of 2
    // consumes the 2 exit contracts placed after the first entry fill.
    int firstFill = 2;
    int secondFill = 3;
    int exitFill = 2;
    int initialQty = 10;
    // Before any fill all 10 exit contracts are unplaced and the combined argument is 10 + 0 = 10.
    int initialEntryFilled = 0;
    int initialUnplaced = 10;
    int initialWorking = 10;
    int initialPlaced = 0;
    int initialExitFilled = 0;
    int oneFillQty = 10;
    // After the first entry fill: 2 filled, 8 unplaced, and working plus placed 10 + 2 = 12.
    int oneFillEntryFilled = 2;
    int oneFillUnplaced = 8;
    int oneFillWorking = 10;
    int oneFillPlaced = 2;
    int oneFillExitFilled = 0;
    int exitFilledQty = 10;
    // After the exit fill, working drops from 10 to 8 and placed from 2 to 0, while 8 stay
    // unplaced, giving 8 for the combined argument.
    int exitFilledEntryFilled = 2;
    int exitFilledUnplaced = 8;
    int exitFilledWorking = 8;
    int exitFilledPlaced = 0;
    int exitFilledExitFilled = 2;
    int secondSourceQty = 10;
    // After the second entry fill: 5 filled, unplaced 8 - 3 = 5, placed 3, giving 8 + 3 = 11 for
    // the combined argument.
    int secondSourceEntryFilled = 5;
    int secondSourceUnplaced = 5;
    int secondSourceWorking = 8;
    int secondSourcePlaced = 3;
    int secondSourceExitFilled = 2;
    AccountDescription account;
    Contract contract;
    PriceSnapshot prices;
    CVSOrder entry;
    OcoStopLossOrProfitableExit descriptor;
    OrderContingency contingency;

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

    // A BUY stop entry priced at ask + 10 ticks; with ask 100.00 and tick 0.25 that is 102.50.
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

    // Stop at ask - 100 ticks and profitable at ask + 100 ticks become offsets of 110 and 90 from
    // the entry after negation for the SELL exit side.
    descriptor = createStopDescriptor(
      entry,
      side == Side.BUY
        ? prices.getDisplayAsk() - (contract.getTickSize() * stopTicks)
        : prices.getDisplayBid() + (contract.getTickSize() * stopTicks),
      side == Side.BUY
        ? prices.getDisplayAsk() + (contract.getTickSize() * profitableTicks)
        : prices.getDisplayBid() - (contract.getTickSize() * profitableTicks)
    );

    if (descriptor == null) {
      return;
    }

    pause();
    contingency = attachContingency(descriptor, entry, controller, logger);

    if (contingency == null) {
      return;
    }

    pause();

    if (
      !verifyEntryAndExit(
        contingency,
        initialQty,
        initialEntryFilled,
        initialExitFilled,
        initialWorking + initialPlaced,
        initialUnplaced,
        controller,
        logger
      )
    ) {
      return;
    }

    CVSOrder firstEntry;

    firstEntry = fillOrder(entry, firstFill, controller, logger);

    if (firstEntry == null) {
      return;
    }

    pause();

    if (
      !verifyEntryAndExit(
        contingency,
        oneFillQty,
        oneFillEntryFilled,
        oneFillExitFilled,
        oneFillWorking + oneFillPlaced,
        oneFillUnplaced,
        controller,
        logger
      )
    ) {
      return;
    }

    OrderContingency exitContingency;
    CVSOrder placedExit;

    // The filled exit is the first order of the STOP_LOSS_EXIT member, read after the first entry
    // fill has placed 2 exit contracts; a null at either lookup ends the run.
    exitContingency = fetchMember(contingency, CVS.contingency.OrderType.STOP_LOSS_EXIT, controller, logger);

    if (exitContingency == null) {
      return;
    }

    placedExit = waitForFirstOrder(exitContingency, controller, logger);

    if (placedExit == null) {
      return;
    }

    // Only the returned order is null-checked here; it is not kept, because later steps go back to
    // the contingency and the entry order.
    if (fillOrder(placedExit, exitFill, controller, logger) == null) {
      return;
    }

    pause();

    if (
      !verifyEntryAndExit(
        contingency,
        exitFilledQty,
        exitFilledEntryFilled,
        exitFilledExitFilled,
        exitFilledWorking + exitFilledPlaced,
        exitFilledUnplaced,
        controller,
        logger
      )
    ) {
      return;
    }

    // The second entry fill is applied to the order returned by the first fill, not to the
    // originally placed entry.
    if (fillOrder(firstEntry, secondFill, controller, logger) == null) {
      return;
    }

    pause();

    if (
      !verifyEntryAndExit(
        contingency,
        secondSourceQty,
        secondSourceEntryFilled,
        secondSourceExitFilled,
        secondSourceWorking + secondSourcePlaced,
        secondSourceUnplaced,
        controller,
        logger
      )
    ) {
      return;
    }

    if (!verifyStatus(contingency, OrderState2.NEW, controller, logger)) {
      return;
    }

    succeed("passed");
  }
}
