/*
 * Runs a sell limit scenario. It resolves the account, contract and a price snapshot, places a
 * 20-lot sell limit 100 ticks above the displayed ask, and fills 2 of it. It then builds an OCO
 * stop-loss/profitable-exit descriptor from the partly filled order, attaches it, and checks the
 * contingency's counts once. Every step returns early on a null or failed result, so succeed is
 * reached only when all of them pass.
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

public class LimitPartialAttachScenario extends OcoBracketScenario {
  public LimitPartialAttachScenario() {
    super("LMT - " + "A - attach to partial filled order");

    appendLog("Order: Sell 20 @ASK + 100 ticks");
    appendLog("Fill: +2");
    appendLog("Attach: Stop Loss @Ask + 120 ticks, Profitable @BID - 100 ticks");
    appendLog("Verify: Buy 18 unplaced");
    appendLog("Verify: Buy 0 placed");
    appendLog("Verify: Buy 18 STOP");
    appendLog("Verify: Entry 0 filled");
    appendLog("Verify: Exit 0 filled");
  }

  @Override
  protected void execute(ContingencyController controller, TestLogger logger) {
    // Default symbol, replaced by the registry's primary contract name when one is set.
    String symbol = "ECL1-";
    Contract primary = OrderSlotRegistry.getInstance().getPrimary();

    if (primary != null) {
      symbol = primary.getName();
    }

    Side side = Side.SELL;
    int entryQty = 20;
    int fillQty = 2;
    int entryTicks = 100;
    int stopTicks = 120;
    int profitableTicks = 100;
    // Expected exit quantity is the unfilled remainder, 20 - 2 = 18, the figure
    // createStopDescriptor takes from the order's remaining quantity.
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

    // With side SELL the else branch applies; an ask of 50.00 and a tick size of 0.01 give 50.00 +
    // 0.01 * 100 = 51.00, well above the market.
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

    // For SELL the stop price is bid + 120 ticks and the profitable price bid - 100 ticks, both
    // converted to tick offsets from the filled order's price.
    descriptor = createStopDescriptor(
      filled,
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

    contingency = attachContingency(descriptor, filled, controller, logger);

    if (contingency == null) {
      return;
    }

    // The fifth argument combines placed and working counts, 0 + 18 = 18.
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
