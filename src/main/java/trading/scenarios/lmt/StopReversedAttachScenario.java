/*
 * Places a sell STOP entry of 20, partly fills it and moves its price, then attaches a reversed
 * trailing-stop/profitable-exit OCO contingency. It checks the contingency's counts after each of
 * three fills: more of the entry, part of the profitable exit, then part of the trailing exit. It
 * then moves the market out and back by offsets that sum to zero and runs the last check again
 * with the same values. Each inherited helper returns null or false on failure, and that ends the
 * run at once.
 */
package trading.scenarios.lmt;

import CVS.order.Side;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderType;
import CVS.order.algo.OcoTrailingStopOrProfitableExit;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.TestLogger;

public class StopReversedAttachScenario extends TrailingStopExitScenario
{
  /**
   * Step text is separate from the locals in execute, so editing one leaves the other as it is.
   */
  public StopReversedAttachScenario()
  {
    super("STOP - H - attach reversed to a replaced partial filled order, then fill order, fill placed, fill trailing stop, then move market");
    addStep("Order: Sell 20 @ASK + 100 ticks");
    addStep("Fill: +2");
    addStep("Replace: @ASK + 105 ticks");
    addStep("Attach: Trailing Stop @Ask + 170 ticks REVERSED, Profitable @BID - 150 ticks REVERSED");
    addStep("Verify: Buy 36 STOP unplaced");
    addStep("Verify: Buy 36 placed");
    addStep("Verify: Buy 0 STOP");
    addStep("Verify: Entry 0 filled");
    addStep("Verify: Exit 0 filled");
    addStep("Fill Order: +5");
    addStep("Verify: Buy 26 STOP unplaced");
    addStep("Verify: Buy 36 placed");
    addStep("Verify: Buy 10 STOP");
    addStep("Verify: Entry 5 filled");
    addStep("Verify: Exit 0 filled");
    addStep("Fill Profitable: +2");
    addStep("Verify: Buy 26 STOP unplaced");
    addStep("Verify: Buy 34 placed");
    addStep("Verify: Buy 8 STOP");
    addStep("Verify: Entry 5 filled");
    addStep("Verify: Exit 2 filled");
    addStep("Fill Trailing Stop: +5");
    addStep("Verify: Buy 26 STOP unplaced");
    addStep("Verify: Buy 29 placed");
    addStep("Verify: Buy 3 STOP");
    addStep("Verify: Entry 5 filled");
    addStep("Verify: Exit 7 filled");
    addStep("Move market away: -5 ticks");
    addStep("Move market closer: +5 ticks");
    addStep("Verify: Buy 26 STOP unplaced");
    addStep("Verify: Buy 29 placed");
    addStep("Verify: Buy 3 STOP");
    addStep("Verify: Entry 5 filled");
    addStep("Verify: Exit 7 filled");
  }

  /**
   * Any failed step returns before succeed and before the cancelAll at the end.
   */
  @Override
  protected void execute(ContingencyController controller, TestLogger logger)
  {
    // fall back to the default symbol when no contract is selected
    String primarySymbol = "ECL1-";
    Contract selectedContract = OrderSlotRegistry.getInstance().getPrimary();
    if (selectedContract != null)
    {
      primarySymbol = selectedContract.getName();
    }

    // With side fixed to SELL, every Side.BUY ternary below takes its second branch.
    Side side = Side.SELL;
    int qty = 20;
    // qtyToPrice and priceToAttach are tick offsets for the entry's first and moved stop prices
    // (50 and 60). fillTrailing and profitableFill are tick offsets for the exit levels (170 and
    // 150), not quantities.
    int qtyToPrice = 50;
    int priceToAttach = 60;
    int fillTrailing = 170;
    int profitableFill = 150;
    // The local int fillOrder does not clash with the inherited fillOrder method, because Java
    // keeps variable and method names apart; fillOrder(order, fillOrder, ...) calls the method
    // with 2.
    int fillOrder = 2;
    int initialUnplacedBuy = 18;
    int initialStopCount = 0;
    int initialPlacedCount = 0;
    int initialPlacedQty = 36;
    int initialEntryFilledQty = 0;
    int initialExitFilledQty = 36;
    int fillOrderQty = 5;
    int afterFillOrderUnplaced = 18;
    int afterFillOrderStopCount = 5;
    int afterFillOrderPlacedCount = 0;
    int afterFillOrderPlacedQty = 36;
    int afterFillOrderEntryFilledQty = 10;
    int afterFillOrderExitFilledQtu = 26;
    int fillProfitableQty = 2;
    int afterFillProfitableUnplaced = 18;
    int afterFillProfitableStopCount = 5;
    int afterFillProfitablePlacedCount = 2;
    int afterFillProfitablePlacedQty = 34;
    int afterFillProfitableEntryFilledQty = 8;
    int afterFillprofitableOrderExitFilledQty = 26;
    int fillTrailingQty = 5;
    int afterFillTrailingUnplaced = 18;
    int afterFillTrailingStopCount = 5;
    int afterFillTrailingPlacedCount = 7;
    int afterFillTrailingPlacedQty = 29;
    int afterFillTrailingEntryFilledQty = 3;
    int afterFillTrailingOrderExitFilledQty = 26;

    PriceSnapshot snapshot;
    if (loadAccount(controller, logger) == null)
    {
      return;
    }

    Contract contract = loadContract(primarySymbol, controller, logger);
    if (contract == null)
    {
      return;
    }

    PricesController pricesController = loadPricesController(side, contract, controller, logger);
    if (pricesController == null)
    {
      return;
    }

    pricesController.sendPending();

    snapshot = pricesController.createSnapshot();
    if (snapshot == null)
    {
      return;
    }

    // For SELL the first stop price is bid - tickSize * 50, e.g. 50.00 - 0.50 = 49.50 with a 0.01
    // tick.
    CVSOrder order = placeOrder(side, qty, contract, side.equals(Side.BUY)
      ? snapshot.getDisplayAsk() + contract.getTickSize() * qtyToPrice
      : snapshot.getDisplayBid() - contract.getTickSize() * qtyToPrice,
      CVS.order.OrderType.STOP, controller, logger);

    if (order == null)
    {
      return;
    }

    // 2 of the 20 are filled before the price change, and order is reassigned so the replace acts
    // on the returned order.
    order = fillOrder(order, fillOrder, controller, logger);
    if (order == null)
    {
      return;
    }

    // The new stop price is bid - tickSize * 60, still taken from the first snapshot, e.g. 49.40.
    order = replaceOrderPrice(order, side.equals(Side.BUY)
      ? snapshot.getDisplayAsk() + contract.getTickSize() * priceToAttach
      : snapshot.getDisplayBid() - contract.getTickSize() * priceToAttach,
      controller, logger);
    if (order == null)
    {
      return;
    }

    // For SELL the reversed descriptor puts the trailing level at ask + tickSize * 170 and the
    // profit level at bid - tickSize * 150, e.g. 51.72 and 48.50 with ask 50.02 and bid 50.00. It
    // is attached to the repriced order with no pause before it.
    OcoTrailingStopOrProfitableExit descriptor = createReversedDescriptor(order,
      side.equals(Side.BUY) ? snapshot.getDisplayBid() - contract.getTickSize() * fillTrailing
        : snapshot.getDisplayAsk() + contract.getTickSize() * fillTrailing,
      side.equals(Side.BUY) ? snapshot.getDisplayAsk() + contract.getTickSize() * profitableFill
        : snapshot.getDisplayBid() - contract.getTickSize() * profitableFill,
      snapshot.getLast());
    if (descriptor == null)
    {
      return;
    }

    OrderContingency oc = attachContingency(descriptor, order, controller, logger);

    if (oc == null)
    {
      return;
    }

    // After attach: values 18, 0, 0, 36 + 0 = 36 and 36.
    if (!verifyEntryAndExit(oc, initialUnplacedBuy, initialStopCount, initialPlacedCount, initialPlacedQty + initialEntryFilledQty,
      initialExitFilledQty, controller, logger))
    {
      return;
    }

    // Fills 5 more on the repriced entry handle; only null is checked for the fill result.
    if (fillOrder(order, fillOrderQty, controller, logger) == null)
    {
      return;
    }

    pause();

    // After the entry fill: values 18, 5, 0, 36 + 10 = 46 and 26.
    if (!verifyEntryAndExit(oc, afterFillOrderUnplaced,
      afterFillOrderStopCount, afterFillOrderPlacedCount,
      afterFillOrderPlacedQty + afterFillOrderEntryFilledQty, afterFillOrderExitFilledQtu, controller, logger))
    {
      return;
    }

    OrderContingency subOC;
    // grandChild is the first order of the profitable member, and 2 of it is filled.
    if ((subOC = fetchMember(oc, OrderType.PROFITABLE_EXIT, controller, logger)) == null)
    {
      return;
    }

    CVSOrder grandChild;
    if ((grandChild = waitForFirstOrder(subOC, controller, logger)) == null)
    {
      return;
    }

    grandChild = fillOrder(grandChild, fillProfitableQty, controller, logger);
    if (grandChild == null)
    {
      return;
    }

    pause();

    pause();

    // After the profitable fill: values 18, 5, 2, 34 + 8 = 42 and 26.
    if (!verifyEntryAndExit(oc, afterFillProfitableUnplaced, afterFillProfitableStopCount,
      afterFillProfitablePlacedCount, afterFillProfitablePlacedQty + afterFillProfitableEntryFilledQty,
      afterFillprofitableOrderExitFilledQty, controller, logger))
    {
      return;
    }

    // subOC and grandChild are reused for the trailing member, and 5 of its first order is filled.
    if ((subOC = fetchMember(oc, OrderType.TRAILING_STOP_EXIT, controller, logger)) == null)
    {
      return;
    }

    if ((grandChild = waitForFirstOrder(subOC, controller, logger)) == null)
    {
      return;
    }

    if ((grandChild = fillOrder(grandChild, fillTrailingQty, controller, logger)) == null)
    {
      return;
    }

    pause();

    pause();

    // After the trailing fill: values 18, 5, 7, 29 + 3 = 32 and 26.
    if (!verifyEntryAndExit(oc, afterFillTrailingUnplaced, afterFillTrailingStopCount,
      afterFillTrailingPlacedCount, afterFillTrailingPlacedQty + afterFillTrailingEntryFilledQty,
      afterFillTrailingOrderExitFilledQty, controller, logger))
    {
      return;
    }

    pause();

    logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " start moving:");

    // The market moves by -60, then -1 five times, +1 five times and +60, so the arguments sum to
    // zero. Each move is followed by two pauses before a fresh snapshot is logged.
    pricesController.adjustPrices(0 - priceToAttach);

    pause();

    pause();

    logger.indentIn();

    logger.log("Market moved near entry order level, " + priceToAttach + " ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Trailing Order is waiting.");

    for (int i = 0; i < 5; i++)
    {
      pricesController.adjustPrices(-1);

      pause();

      pause();

      logger.log("Market moved away 1 tick. mkt = " + pricesController.createSnapshot().getLast() + ". Trailing Order replaced - following the market.");

    }

    for (int i = 0; i < 5; i++)
    {

      pricesController.adjustPrices(1);

      pause();

      pause();

      logger.log("Market moved closer 1 tick. mkt = " + pricesController.createSnapshot().getLast() + ". Trailing Order is waiting.");
    }

    pause();

    pause();

    pricesController.adjustPrices(0 + priceToAttach);

    pause();

    pause();

    logger.log("Market moved closer " + priceToAttach + " ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Trailing Order is waiting.");

    logger.indentOut();

    logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " stop moving.");

    pause();

    pause();

    // The same expected values as before the moves are checked again, so the run passes only if
    // the out-and-back move leaves every checked count as it was.
    if (!verifyEntryAndExit(oc, afterFillTrailingUnplaced, afterFillTrailingStopCount,
      afterFillTrailingPlacedCount, afterFillTrailingPlacedQty + afterFillTrailingEntryFilledQty,
      afterFillTrailingOrderExitFilledQty, controller, logger))
    {
      return;
    }

    succeed("passed");

    // cancelAll runs right after succeed, and only on the path where every check passed.
    pricesController.cancelAll();
    pause();
    pause();
  }
}
