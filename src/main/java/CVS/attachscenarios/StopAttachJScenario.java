/*
 * Buys 3 with a stop order 10 ticks above the displayed ask, attaches an OCO stop-loss/profitable
 * bracket to it, and checks the counts before any fill. It then takes the profitable-exit member's
 * order and fills the entry and that exit back to back. The profitable fill is retried until the
 * member leaves NEW. Success requires both fills to have returned an order, final counts of 3
 * filled on each side, and contingency status COMPLETE_FILLED.
 */
package CVS.attachscenarios;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contingency.ThreadAffinityGuard;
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

public class StopAttachJScenario extends OcoBracketScenario {
  public StopAttachJScenario() {
    super("STOP - " + "J - attach to order, suspend, fill source, fill profitable, resume");

    appendLog("Order: Buy 3 @ASK STOP + 10 ticks");
    appendLog("Attach: OCO Stop Loss @BID - 100 ticks / Profitable Exit @ASK + 100 ticks");
    appendLog("Verify: Sell 3 STOP unplaced");
    appendLog("Verify: Sell 3 placed");
    appendLog("Verify: Entry 0 filled");
    appendLog("Verify: Exit 0 filled");
    appendLog("Suspend");
    appendLog("Fill order: +3");
    appendLog("Verify: Sell 0 unplaced");
    appendLog("Verify: Sell 3 placed");
    appendLog("Verify: Sell 3 STOP");
    appendLog("Verify: Entry 3 filled");
    appendLog("Verify: Exit 0 filled");
    appendLog("Fill profitable: +3");
    appendLog("Verify: Sell 0 unplaced");
    appendLog("Verify: Sell 0 placed");
    appendLog("Verify: Sell 0 STOP");
    appendLog("Verify: Entry 3 filled");
    appendLog("Verify: Exit 3 filled");
    appendLog("Resume");
    appendLog("Status: COMPLETE_FILLED");
  }

  @Override
  protected void execute(ContingencyController controller, TestLogger logger) {
    String symbol = "ES1-";
    Contract primary = OrderSlotRegistry.getInstance().getPrimary();

    if (primary != null) {
      symbol = primary.getName();
    }

    Side side = Side.BUY;
    int entryQty = 3;
    int entryTicks = 10;
    int profitableTicks = 100;
    int stopTicks = 100;
    int entryFillQty = 3;
    int exitFillQty = 3;
    int firstQty = 3;
    int firstEntryFilled = 0;
    int firstUnplaced = 3;
    int firstWorking = 3;
    int firstPlaced = 0;
    int firstExitFilled = 0;
    int secondQty = 3;
    int secondEntryFilled = 3;
    int secondUnplaced = 0;
    int secondWorking = 3;
    int secondPlaced = 3;
    int secondExitFilled = 0;
    int finalQty = 3;
    int finalEntryFilled = 3;
    int finalUnplaced = 0;
    int finalWorking = 0;
    int finalPlaced = 0;
    int finalExitFilled = 3;
    AccountDescription account;
    Contract contract;
    PriceSnapshot prices;
    CVSOrder entry;
    OcoStopLossOrProfitableExit descriptor;
    OrderContingency contingency;
    boolean firstVerified;
    OrderContingency profitableWorking;
    CVSOrder profitableOrder;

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

    // A BUY stop entry sits above the market: ask 100.00 with tick 0.25 gives 100.00 + 0.25 * 10 =
    // 102.50.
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

    // Both exit prices are measured from the ask: for BUY the stop is 100 ticks below it and the
    // profitable exit 100 ticks above. Relative to the entry 10 ticks above the ask, and after
    // negation for the SELL exit side, the descriptor stores offsets of 110 and 90.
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

    firstVerified = verifyEntryAndExit(
      contingency,
      firstQty,
      firstEntryFilled,
      firstExitFilled,
      firstWorking + firstPlaced,
      firstUnplaced,
      controller,
      logger
    );

    if (!firstVerified) {
      return;
    }

    // The exit that gets filled is the first order of the PROFITABLE_EXIT member; a null at either
    // lookup ends the run.
    profitableWorking = fetchMember(contingency, CVS.contingency.OrderType.PROFITABLE_EXIT, controller, logger);

    if (profitableWorking == null) {
      return;
    }

    profitableOrder = waitForFirstOrder(profitableWorking, controller, logger);

    if (profitableOrder == null) {
      return;
    }

    CVSOrder entryFill;
    CVSOrder exitFill;

    // Entry and first profitable fill run inside one matching register/unregister pair under a
    // single name. A null result from either is kept and checked after the loop rather than ending
    // the run at once.
    ThreadAffinityGuard.getInstance().register("profitable_assure");
    entryFill = fillOrder(entry, entryFillQty, controller, logger);
    exitFill = fillOrder(profitableOrder, exitFillQty, controller, logger);
    ThreadAffinityGuard.getInstance().unregister("profitable_assure");

    // Keep placing and filling the profitable exit until it leaves the NEW state
    do {
      ThreadAffinityGuard.getInstance().register("profitable_assure_place");
      CVSOrder admitted = waitForFirstOrder(profitableWorking, controller, logger);
      ThreadAffinityGuard.getInstance().unregister("profitable_assure_place");

      // A null from the wait skips the fill for that pass. The loop condition re-reads the member
      // status, so the loop repeats while the profitable member stays NEW, and exitFill holds the
      // result of the last attempted fill.
      if (admitted != null) {
        ThreadAffinityGuard.getInstance().register("profitable_assure");
        exitFill = fillOrder(admitted, exitFillQty, controller, logger);
        ThreadAffinityGuard.getInstance().unregister("profitable_assure");
      }
    } while (profitableWorking.getStatus() == OrderState2.NEW);

    // Either fill having produced null leaves the method without succeed; the final expectation is
    // 3 filled on both sides with 0 + 0 working and placed.
    if (firstVerified && entryFill != null && exitFill != null) {
      pause();

      if (
        !verifyEntryAndExit(
          contingency,
          finalQty,
          finalEntryFilled,
          finalExitFilled,
          finalWorking + finalPlaced,
          finalUnplaced,
          controller,
          logger
        )
      ) {
        return;
      }

      // COMPLETE_FILLED is required once both the entry and the profitable exit are fully filled.
      if (!verifyStatus(contingency, OrderState2.COMPLETE_FILLED, controller, logger)) {
        return;
      }

      succeed("passed");
      return;
    }
  }
}
