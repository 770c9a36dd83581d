/*
 * Repeats the partial-fill attach flow for a sell limit, but moves the order price before
 * attaching. A 20-lot sell is placed 100 ticks above the displayed ask, filled by 2, and re-priced
 * to 105 ticks above the same ask snapshot. The OCO exit pair is then built from and attached to
 * the re-priced order. The expected counts are those of the unreplaced case: 18 remaining and
 * nothing filled on either side, so a pass means the exit legs still size to 18 after the replace.
 */
package CVS.attachscenarios;

import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoStopLossOrProfitableExit;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.Side;

public class LimitReplacedAttachScenario extends OcoBracketScenario {
  public LimitReplacedAttachScenario() {
    super("LMT - " + "B - attach to replaced partial filled order");

    appendLog("Order: Sell 20 @ASK + 100 ticks");
    appendLog("Fill: +2");
    appendLog("Replace: @ASK + 105 ticks");
    appendLog("Attach: Stop Loss @Ask + 120 ticks, Profitable @BID - 100 ticks");
    appendLog("Verify: Buy 18 unplaced");
    appendLog("Verify: Buy 0 placed");
    appendLog("Verify: Buy 18 STOP");
    appendLog("Verify: Entry 0 filled");
    appendLog("Verify: Exit 0 filled");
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
    int fillQty = 2;
    int entryTicks = 100;
    // Replace offset is measured from the same snapshot as the entry, so the new price is 5 ticks
    // further from the market than the original 100.
    int replaceTicks = 105;
    int stopTicks = 120;
    int profitableTicks = 100;
    int firstQty = 18;
    int firstEntryFilled = 0;
    int firstExitFilled = 0;
    int firstPlaced = 0;
    int firstUnplaced = 18;
    int firstWorking = 18;
    AccountDescription account;
    Contract contract;
    PriceSnapshot prices;
    CVSOrder entry;
    CVSOrder filled;
    CVSOrder replaced;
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

    entry = placeOrder(
      side,
      entryQty,
      contract,
      side == Side.BUY
        ? prices.getDisplayBid() - (contract.getTickSize() * entryTicks)
        : prices.getDisplayAsk() + (contract.getTickSize() * entryTicks),
      controller,
      logger
    );

    if (entry == null) {
      return;
    }

    filled = fillOrder(entry, fillQty, controller, logger);

    if (filled == null) {
      return;
    }

    // The replace acts on the order returned by the fill, and every later step uses the returned
    // replaced order, so exit offsets are taken from the new price.
    replaced = replaceOrderPrice(
      filled,
      side == Side.BUY
        ? prices.getDisplayBid() - (contract.getTickSize() * replaceTicks)
        : prices.getDisplayAsk() + (contract.getTickSize() * replaceTicks),
      controller,
      logger
    );

    if (replaced == null) {
      return;
    }

    // Example: ask 50.02, bid 50.00, tick 0.01 put the replaced price at 51.07; stop 51.20 gives
    // round((51.20 - 51.07) / 0.01) = 13 and profitable 49.00 gives round((51.07 - 49.00) / 0.01)
    // = 207, with no negation because the exit side is BUY.
    descriptor = createStopDescriptor(
      replaced,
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

    // The contingency is attached to the replaced order, the same order the descriptor was
    // built from.
    contingency = attachContingency(descriptor, replaced, controller, logger);

    if (contingency == null) {
      return;
    }

    // Same expectations as before the replace: 18 total, 0 placed plus 18 working passed together,
    // 18 unplaced.
    if (
      !verifyEntryAndExit(
        contingency,
        firstQty,
        firstEntryFilled,
        firstExitFilled,
        firstPlaced + firstWorking,
        firstUnplaced,
        controller,
        logger
      )
    ) {
      return;
    }

    succeed("passed");
  }
}
