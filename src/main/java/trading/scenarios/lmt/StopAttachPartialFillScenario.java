/*
 * Runs a sell STOP entry order with a trailing-stop/profitable-exit OCO contingency attached. It
 * fills the entry, moves the market out and back, saves the contingency to XML, resizes and partly
 * fills both exit orders, resizes them again, then reloads from the XML and fills the trailing
 * exit. Every inherited helper result is checked: a null or false result makes execute return at
 * once. The contingency handle, the first price snapshot and the exit order handles are passed
 * from step to step. The last checks and the final fill work on the contingency that
 * loadContingencyForOrder rebuilds, not on the one first attached.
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

public class StopAttachPartialFillScenario extends TrailingStopExitScenario
{
  /**
   * The quantities execute uses come from its own local variables, not from these step strings, so
   * editing a string does not change what the run does and the reverse.
   */
  public StopAttachPartialFillScenario()
  {
    super("STOP - J - attach to order, save, replace placed order qty, partial fill placed, cxlr placed order qty, load");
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
    addStep("Move market away: -4 ticks");
    addStep("Move market closer: +4 ticks");
    addStep("Save");
    addStep("Replace: Buy 3 STOP @ASK + 120");
    addStep("   with: Buy 8 STOP @ASK + 120");
    addStep("Replace: Buy 3 @BID - 100");
    addStep("   with: Buy 6 @BID - 100");
    addStep("Fill STOP order: +2");
    addStep("Fill placed order: +1");
    addStep("Replace: Buy 6 STOP @ASK + 120");
    addStep("   with: Buy 5 STOP @ASK + 120");
    addStep("Replace: Buy 5 @BID - 100");
    addStep("   with: Buy 4 @BID - 100");
    addStep("Load");
    addStep("Verify: Buy 4 STOP");
    addStep("Verify: Buy 2 placed");
    addStep("Verify: Entry 3 filled");
    addStep("Verify: Exit 3 filled");
    addStep("Fill stop: +4");
    addStep("Verify: Entry 3 filled");
    addStep("Verify: Exit 7 filled");
    addStep("Status: COMPLETE_FILLED");
  }

  /**
   * An early return skips both succeed and the cancelAll at the end, so cancelAll is reached only
   * by a run that passes every check.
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

    // Side is fixed to SELL, so every ternary on Side.BUY below takes its second branch: entry and
    // profit levels are set below the display bid and the trailing level above it.
    Side side = Side.SELL;
    // The tick counts are multiplied by contract.getTickSize() to turn them into price offsets
    // from the snapshot; qty is the entry size that is later filled in full.
    int qty = 3;
    int stopTicks = 100;
    int trailTicks = 120;
    int limitTicks = 100;
    int trailAdjustQty = 8;
    int profitAdjustQty = 6;
    int partialTrailAdjustQty = 5;
    int partialproftitQtu = 4;
    int trailPartialFillQty = 2;
    int profitPartialFillQty = 1;
    int partialTrailReverToOriginalQty = 4;
    // The expected-value groups are passed to verifyEntryAndExit by position, and in every call in
    // this file the fourth value is the sum of two locals.
    int initialUnplacedBuy = 3;
    int initialStopCount = 0;
    int initialPlacedCount = 3;
    int initialPlacedQty = 3;
    int initialEntryFilledQty = 0;
    int initialExitFilledQty = 0;
    int afterEntryUnplacedQty = 3;
    int afterEntryStopCount = 3;
    int afterEntryPlacedCount = 0;
    int afterEntryPlacedQty = 3;
    int afterEntryFilledQty = 3;
    int afterEntrytExitFilledQty = 0;
    int afterSavePartialUnplacedBuy = 3;
    int afterSavePartialStopCount = 3;
    int afterSavePartialPlacedCount = 0;
    int afterSavePartialPlacedQty = 4;
    int afterSavePartialOrderFilledQty = 2;
    int afterSavePartialprofitableFilledQty = 3;
    int afterSavePartialOcUnplacedQty  = 3;
    int afterSavePartialOcStopCount = 3;
    int afterSavePartialOcPlacedCount = 0;
    int afterSavePartialOcPlacedQty = 0;
    int afterSavePartialOcEntryFilledQty = 0;
    int afterSavePartialOcExitFilledQty = 7;

    PriceSnapshot snapshot;
    // Account, contract and price controller load in this order, because the contract is looked up
    // by primarySymbol and the price controller is built from the side and that contract.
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

    // This single snapshot prices the entry and both exit levels; later snapshots are read only to
    // log the last price.
    snapshot = pricesController.createSnapshot();
    if (snapshot == null)
    {
      return;
    }


    // For SELL the stop price is bid - tickSize * 100, e.g. 50.00 - 0.01 * 100 = 49.00.
    CVSOrder order = placeOrder(side, qty, contract, side.equals(Side.BUY)
      ? snapshot.getDisplayAsk() + contract.getTickSize() * stopTicks
      : snapshot.getDisplayBid() - contract.getTickSize() * stopTicks,
      CVS.order.OrderType.STOP, controller, logger);

    if (order == null)
    {
      return;
    }

    // For SELL the trailing level is bid + tickSize * 120 and the profit level bid - tickSize *
    // 100, e.g. 51.20 and 49.00 with a 50.00 bid and 0.01 tick; the snapshot's last price is the
    // final argument.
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

    // Checked after attach and before any fill: values 3, 0, 0, 0 + 3 = 3 and 3.
    if (!verifyEntryAndExit(oc, initialUnplacedBuy, initialStopCount, initialExitFilledQty, initialEntryFilledQty + initialPlacedQty,
      initialPlacedCount, controller, logger))
    {
      return;
    }

    // ord keeps the order returned by the full entry fill, and the reload near the end binds the
    // saved XML to this object rather than to order.
    CVSOrder ord = null;

    if ((ord = fillOrder(order, qty, controller, logger)) == null)
    {
      return;
    }

    pause();

    // After the fill of 3: values 3, 3, 0, 3 + 3 = 6 and 0.
    if (!verifyEntryAndExit(oc, afterEntryUnplacedQty, afterEntryStopCount, afterEntrytExitFilledQty, afterEntryFilledQty + afterEntryPlacedQty,
      afterEntryPlacedCount, controller, logger))
    {
      return;
    }

    // step market in incremental ticks
    logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " start moving:");
    // This first call passes -stopTicks (-100), and the two loops then pass -2 twice and +2 twice,
    // so the arguments after it sum to zero. Each move is followed by two pauses before a fresh
    // snapshot is logged.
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
    // subContingency is reused for both members, so each exit order handle is taken from its
    // member before the next fetchMember overwrites the variable.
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

    // The save comes after both exit orders are found and before any replace or partial fill.
    XmlNode contingencyXML = saveContingency(oc, controller, logger);
    if (contingencyXML == null)
    {
      return;
    }

    pause();

    //change qty on both members

    trailingOrder = replaceOrderQty(trailingOrder, trailAdjustQty, controller, logger);

    // The trailing order goes from 3 to 8, and its handle is reassigned so the partial fill below
    // targets the returned order.
    if (trailingOrder == null)
    {
      return;
    }

    pause();

    // The profitable order goes from 3 to 6, and its handle is also reassigned from the result.
    profitableOrder = replaceOrderQty(profitableOrder, profitAdjustQty, controller, logger);
    if (profitableOrder == null)
    {
      return;
    }

    pause();

    //partial qty fill of one and another order member

    trailingOrder = fillOrder(trailingOrder, trailPartialFillQty, controller, logger);
    // Fills 2 on the trailing order that was resized to 8.
    if (trailingOrder == null)
    {
      return;
    }

    pause();

    // Fills 1 on the profitable order that was resized to 6.
    profitableOrder = fillOrder(profitableOrder, profitPartialFillQty, controller, logger);
    if (profitableOrder == null)
    {
      return;
    }

    pause();

    //ajust qty on both order members using partialY fill interim qty

    if (replaceOrderQty(trailingOrder, partialTrailAdjustQty, controller, logger) == null)
    {
      return;
    }

    pause();

    // The trailing order was set to 5 just above and the profitable order is set to 4 here. Only
    // null is checked for these results, because every later step reads orders from the reloaded
    // contingency.
    if (replaceOrderQty(profitableOrder, partialproftitQtu, controller, logger) == null)
    {
      return;
    }

    pause();

    // oc is replaced by the contingency rebuilt from contingencyXML for ord, and every later
    // check, fetch and fill uses this reloaded object.
    if ((oc = loadContingencyForOrder(contingencyXML, ord, controller, logger)) == null)
    {
      return;
    }

    pause();

    // After the reload: values 3, 3, 3, 2 + 4 = 6 and 0.
    if (!verifyEntryAndExit(oc, 
      afterSavePartialUnplacedBuy, afterSavePartialStopCount, 
      afterSavePartialprofitableFilledQty, afterSavePartialOrderFilledQty + afterSavePartialPlacedQty,
      afterSavePartialPlacedCount,
      controller, logger))
    {
      return;
    }

    //fetching trailing order from the loaded contingency

    if ((subContingency = fetchMember(oc, OrderType.TRAILING_STOP_EXIT, controller, logger)) == null)
    {
      return;
    }

    // placedOrder is the trailing member's first order in the reloaded contingency, and 4 is
    // filled on it next.
    CVSOrder placedOrder = waitForFirstOrder(subContingency, controller, logger);
    if (placedOrder == null)
    {
      return;
    }

    if (fillOrder(placedOrder, partialTrailReverToOriginalQty, controller, logger) == null)
    {
      return;
    }

    pause();

    // After that fill: values 3, 3, 7, 0 + 0 = 0 and 0.
    if (!verifyEntryAndExit(oc, 
      afterSavePartialOcUnplacedQty, afterSavePartialOcStopCount, afterSavePartialOcExitFilledQty, 
      afterSavePartialOcEntryFilledQty + afterSavePartialOcPlacedQty, afterSavePartialOcPlacedCount, controller, logger))
    {
      return;
    }


    // Only COMPLETE_FILLED lets the run reach succeed; any other status returns before succeed and
    // cancelAll.
    if (!verifyStatus(oc, OrderState2.COMPLETE_FILLED, controller, logger))
    {
      return;
    }

    succeed("passed");

    pause();

    // cancelAll runs only after succeed, on the path where every check passed.
    pricesController.cancelAll();
    pause();
    pause();
  }

}
