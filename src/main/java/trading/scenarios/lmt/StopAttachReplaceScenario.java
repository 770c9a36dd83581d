/*
 * Runs a sell STOP entry with a trailing-stop/profitable-exit OCO contingency attached. It fills
 * the entry, moves the market out and back, and saves the contingency to XML. It then changes the
 * quantity and then the price of both exit orders, fills the profitable one, and reloads from the
 * XML for the final checks. Each inherited helper returns null or false on failure, and execute
 * stops at the first such result. Every price in the run comes from the first snapshot, including
 * the price replaces made after the market has moved.
 */
package trading.scenarios.lmt;

import CVS.order.Side;
import CVS.contingency.OrderState2;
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
import CVS.xml.XmlNode;

public class StopAttachReplaceScenario extends TrailingStopExitScenario
{
  /**
   * The step strings are separate from the local quantities in execute, so changing one does not
   * change the other.
   */
  public StopAttachReplaceScenario()
  {
    super("STOP - I - attach to order, save, replace the placed order's qty and price, then fill placed, load");
    addStep("Order: Sell 3 @BID STOP + 100 ticks");
    addStep("Attach: Trailing Stop @Ask + 120 ticks, Profitable @BID - 120 ticks");
    addStep("Verify: Buy 3 unplaced");
    addStep("Verify: Buy 3 STOP");
    addStep("Verify: Buy 0 placed");
    addStep("Verify: Entry 0 filled");
    addStep("Verify: Exit 0 filled");
    addStep("Fill order: +3");
    addStep("Verify: Buy 0 unplaced");
    addStep("Verify: Buy 3 STOP");
    addStep("Verify: Buy 3 placed");
    addStep("Verify: Entry 3 filled");
    addStep("Verify: Exit 0 filled");
    addStep("Fill Order: +3");
    addStep("Move market away: -4 ticks");
    addStep("Move market closer: +4 ticks");
    addStep("Save");
    addStep("Replace: Buy 3 STOP @ASK + 120");
    addStep("   with: Buy 1 STOP @ASK + 120");
    addStep("Replace: Buy 3 @BID - 100");
    addStep("   with: Buy 4 @BID - 100");
    addStep("Replace: Buy 1 STOP @ASK + 120");
    addStep("   with: Buy 1 STOP @ASK + 115");
    addStep("Replace: Buy 4 @BID - 100");
    addStep("   with: Buy 4 @BID - 95");
    addStep("Fill Placed: +4");
    addStep("Load");
    addStep("Verify: Entry 3 filled");
    addStep("Verify: Exit 4 filled");
    addStep("Status: COMPLETE_FILLED");
  }

  /**
   * A failed step returns before succeed and before the cancelAll at the end, which only a fully
   * passing run reaches.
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

    // With side fixed to SELL, every ternary on Side.BUY below takes its second branch.
    Side side = Side.SELL;
    int qty = 3;
    int stopTicks = 100;
    int trailTicks = 120;
    int limitTicks = 100;
    // partialTrailQty and partialProfitQty are the new sizes of the trailing and profitable orders
    // (3 to 1 and 3 to 4). partialProfitAdjust and ptofittableAdjust are tick offsets for their
    // new prices, and filled is the quantity filled on the profitable order.
    int partialTrailQty = 1;
    int partialProfitQty = 4;
    int partialProfitAdjust = 115;
    int ptofittableAdjust = 95;
    int filled = 4;
    int initialUnplacedBuy = 3;
    int initialStopCount = 0;
    int initialPlacedCount = 3;
    int initialPlacedQty = 3;
    int initialEntryFilledQty = 0;
    int initialExitFilledQty = 0;
    int afterEntryUnplacedQty = 3;
    int afterEntryStopCount = 3;
    int afterEntryPlacedCount = 3;
    int afterEntryPlacedQty = 0;
    int afterEntryFilledQty = 3;
    int afterEntrytExitFilledQty = 0;
    int afterSavePartialUnplaced = 3;
    int afterSavePartialStopCount = 3;
    int afterSavePartialPlacedCount = 0;
    int afterSavePartialPlacedQty = 0;
    int afterSavePartialOrderFilledQty = 0;
    int afterSavePartialOrderExitFilledQty = 4;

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

    // For SELL the stop price is bid - tickSize * 100, e.g. 50.00 - 1.00 = 49.00 with a 0.01 tick.
    CVSOrder order = placeOrder(side, qty, contract, side.equals(Side.BUY)
      ? snapshot.getDisplayAsk() + contract.getTickSize() * stopTicks
      : snapshot.getDisplayBid() - contract.getTickSize() * stopTicks,
      CVS.order.OrderType.STOP, controller, logger);

    if (order == null)
    {
      return;
    }

    // For SELL the trailing level is bid + tickSize * 120 and the profit level bid - tickSize *
    // 100; the snapshot's last price is the final argument.
    OcoTrailingStopOrProfitableExit descriptor = createStandardDescriptor(order,
      side.equals(Side.BUY) ? snapshot.getDisplayAsk() - contract.getTickSize() * trailTicks
        : snapshot.getDisplayBid() + contract.getTickSize() * trailTicks,
      side.equals(Side.BUY) ? snapshot.getDisplayAsk() + contract.getTickSize() * limitTicks
        : snapshot.getDisplayBid() - contract.getTickSize() * limitTicks,
      snapshot.getLast());
    if (descriptor == null)
    {
      return;
    }

    pause();

    OrderContingency oc = attachContingency(descriptor, order, controller, logger);

    if (oc == null)
    {
      return;
    }

    // After attach: values 3, 0, 0, 0 + 3 = 3 and 3.
    if (!verifyEntryAndExit(oc, initialUnplacedBuy, initialStopCount, initialExitFilledQty, initialEntryFilledQty + initialPlacedQty,
      initialPlacedCount, controller, logger))
    {
      return;
    }

    // ord keeps the order returned by the full fill of 3, and the reload near the end binds the
    // saved XML to it.
    CVSOrder ord = fillOrder(order, qty, controller, logger);

    if (ord == null)
    {
      return;
    }

    pause();

    // After the entry fill: values 3, 3, 0, 3 + 3 = 6 and 0. Here the sum adds
    // afterEntryPlacedCount, and the last value passed is afterEntryPlacedQty.
    if (!verifyEntryAndExit(oc, afterEntryUnplacedQty, afterEntryStopCount, afterEntrytExitFilledQty, afterEntryFilledQty + afterEntryPlacedCount,
      afterEntryPlacedQty, controller, logger))
    {
      return;
    }

    // step market in incremental ticks
    logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " start moving:");
    // -stopTicks is -100, and the two loops then pass -2 twice and +2 twice, so their arguments
    // sum to zero. There are two pauses before each snapshot is logged.
    pricesController.adjustPrices(0 - stopTicks);
    pause();
    pause();
    logger.indentIn();
    logger.log("Market moved near entry order level, " + stopTicks + " ticks. mkt = " + pricesController.createSnapshot().getLast()
      + ". Trailing Order is waiting.");

    for (int i = 0; i < 2; i++)
    {
      pricesController.adjustPrices(-2);
      pause();
      pause();
      logger.log("Market moved away 2 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order replaced - following the market.");
    }

    for (int i = 0; i < 2; i++)
    {
      pricesController.adjustPrices(2);
      pause();
      pause();
      logger.log("Market moved closer 2 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order is waiting.");
    }

    logger.indentOut();
    logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " stop moving.");

    pause();

    CVSOrder trailingOrder;
    OrderContingency subContingency;
    // subContingency is reused, so each exit order is read out of its member before the variable
    // is pointed at the next member.
    if ((subContingency = fetchMember(oc, OrderType.TRAILING_STOP_EXIT, controller, logger)) == null)
    {
      return;
    }

    if ((trailingOrder = waitForFirstOrder(subContingency, controller, logger)) == null)
    {
      return;
    }

    if ((subContingency = fetchMember(oc, OrderType.PROFITABLE_EXIT, controller, logger)) == null)
    {
      return;
    }

    CVSOrder profitableOrder;
    if ((profitableOrder = waitForFirstOrder(subContingency, controller, logger)) == null)
    {
      return;
    }

    // The save comes before any quantity or price replace on the exit orders.
    XmlNode contingencyXML = saveContingency(oc, controller, logger);
    if (contingencyXML == null)
    {
      return;
    }

    pause();

    //change qty on both members

    trailingOrder = replaceOrderQty(trailingOrder, partialTrailQty, controller, logger);

    // The trailing order is now 1; both handles are reassigned from the replace results so the
    // price replaces act on the returned orders.
    if (trailingOrder == null)
    {
      return;
    }

    pause();

    profitableOrder = replaceOrderQty(profitableOrder, partialProfitQty, controller, logger);

    if (profitableOrder == null)
    {
      return;
    }

    // For SELL the trailing order's new price is ask + tickSize * 115 from the first snapshot,
    // e.g. 50.02 + 1.15 = 51.17. Only null is checked for its result because the trailing handle
    // is not used again.
    pause();

    //change prices on both members

    if (replaceOrderPrice(trailingOrder, side.equals(Side.BUY)
      ? snapshot.getDisplayBid() - contract.getTickSize() * partialProfitAdjust
      : snapshot.getDisplayAsk() + contract.getTickSize() * partialProfitAdjust,
      controller, logger) == null)
    {
      return;
    }

    pause();

    // The profitable order's new price is ask - tickSize * 95, e.g. 50.02 - 0.95 = 49.07. This
    // result is kept because the fill below uses it.
    profitableOrder = replaceOrderPrice(profitableOrder, side.equals(Side.BUY)
      ? snapshot.getDisplayBid() + contract.getTickSize() * ptofittableAdjust
      : snapshot.getDisplayAsk() - contract.getTickSize() * ptofittableAdjust,
      controller, logger);
    if (profitableOrder == null)
    {
      return;
    }

    pause();

    // Fills 4, equal to the profitable order's replaced quantity.
    if (fillOrder(profitableOrder, filled, controller, logger) == null)
    {
      return;
    }

    pause();

    // oc now refers to the contingency rebuilt from contingencyXML for ord, and both checks below
    // run on it.
    if ((oc = loadContingencyForOrder(contingencyXML, ord, controller, logger)) == null)
    {
      return;
    }

    pause();

    pause();

    // After the reload: values 3, 3, 4, 0 + 0 = 0 and 0.
    if (!verifyEntryAndExit(oc, 
      afterSavePartialUnplaced, afterSavePartialStopCount, afterSavePartialOrderExitFilledQty, 
      afterSavePartialOrderFilledQty + afterSavePartialPlacedQty, afterSavePartialPlacedCount,
      controller, logger))
    {
      return;
    }

    // Only COMPLETE_FILLED reaches succeed; any other status returns before succeed and cancelAll.
    if (!verifyStatus(oc, OrderState2.COMPLETE_FILLED, controller, logger))
    {
      return;
    }

    succeed("passed");

    pause();

    // cancelAll is reached only after succeed.
    pricesController.cancelAll();
    pause();
    pause();
  }

}
