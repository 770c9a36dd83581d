/*
 * Runs one end-to-end check of an OCO exit attached to a filled sell position. It places and fills
 * a 5-lot entry, builds a trailing-stop-or-split exit descriptor from one price snapshot, attaches
 * it to the first fetched position, and then moves the market away and back. It then saves the
 * contingency to XML, changes the quantities of the stop and the larger split order and partly
 * fills them, and loads the saved XML back against the same position to check counts. Finally it
 * fills the loaded stop and expects COMPLETE_FILLED. Any null helper result or failed check
 * returns early without calling succeed.
 */
package CVS.order.scenarios;

import CVS.collections.ObjectList;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.order.Side;
import CVS.order.algo.OcoTrailingStopOrSplitExit;
import CVS.xml.XmlNode;

public class PosAttachMoveMarketScenario extends OcoExitDescriptorBase {

  /**
   * Passes the scenario title to the base class and appends the plan as plain text lines; execute
   * never reads these lines, so a changed constant there needs the matching line here edited by
   * hand.
   */
  public PosAttachMoveMarketScenario() {
    super("POS - E - attach to position, move market, save, cxlr stop/split qty, partial fill stop/split, cxlr stop/split qty, load");
    appendLog("Order: Sell 5 @ASK + 100 ticks");
    appendLog("Attach: OCO Trailing Stop @ASK + 120 ticks / Split Profitable Exit @BID - 100 ticks, @BID - 120 ticks");
    appendLog("Verify: Entry 0 filled");
    appendLog("Verify: Buy 5 (3 + 2) placed");
    appendLog("Verify: Buy 5 STOP");
    appendLog("Verify: Exit 0 filled");
    appendLog("Move market away: -4 ticks");
    appendLog("Move market closer: +4 ticks");
    appendLog("Save");
    appendLog("Replace split 1: Buy 3 @BID + 100");
    appendLog("           with: Buy 6 @BID + 100");
    appendLog("Replace: Buy 5 @ASK + 120 STOP");
    appendLog("   with: Buy 9 @ASK + 120 STOP");
    appendLog("Partial fill split 1: +1");
    appendLog("Partial fill stop:    +2");
    appendLog("Replace split 1: Buy 5 @BID + 100");
    appendLog("           with: Buy 4 @BID + 100");
    appendLog("Replace: Buy 7 @ASK + 120 STOP");
    appendLog("   with: Buy 6 @ASK + 120 STOP");
    appendLog("Load");
    appendLog("Verify: Entry 5 filled");
    appendLog("Verify: Buy 4 placed");
    appendLog("Verify: Buy 5 STOP");
    appendLog("Verify: Exit 3 filled");
    appendLog("Fill stop: +5");
    appendLog("Verify: Entry 0 filled");
    appendLog("Verify: Buy 0 placed");
    appendLog("Verify: Buy 0 STOP");
    appendLog("Verify: Exit 8 filled");
    appendLog("Status: COMPLETE_FILLED");
  }

  @Override
  protected void execute(ContingencyController controller, TestLogger log) {
    // The literal name is used only when the registry has no primary contract; otherwise the
    // primary contract's name replaces it.
    String contractName = "ECL1-";
    Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
    if (null != primaryContract) {
      contractName = primaryContract.getName();
    }
    Side side = Side.SELL;
    // The constants chain together: splits of 3 + 2 cover the 5-lot entry, exitFilled2 = 1 + 2 = 3
    // from the two partial fills, and filling 5 more on the loaded stop gives exitFilled3 = 3 + 5
    // = 8.
    int entryQty = 5;
    int split1Qty = 3;
    int split2Qty = 2;
    int split1QtyAdj = 6;
    int stopQtyAdj = 9;
    int split1QtyAdj2 = 4;
    int stopQtyAdj2 = 6;
    int offsetTicks = 100;
    int offset2Ticks = 100;
    int stopOffsetTicks = 120;
    int stopOffset2Ticks = 120;
    int fill1Qty = 1;
    int fill2Qty = 2;
    int fill3Qty = 5;
    int entryFilled1 = 0;
    int buyPlaced1 = 5;
    int split1Placed1 = 5;
    int stopPlaced1 = 5;
    int exitFilled1 = 0;
    int entryFilled2 = 0;
    int buyPlaced2 = 5;
    int split1Placed2 = 4;
    int stopPlaced2 = 5;
    int exitFilled2 = 3;
    int entryFilled3 = 0;
    int buyPlaced3 = 5;
    int split1Placed3 = 0;
    int stopPlaced3 = 0;
    int exitFilled3 = 8;

    if (null == loadAccount(controller, log)) {
      return;
    }
    Contract contract = loadContract(contractName, controller, log);
    if (null == contract) {
      return;
    }
    PricesController priceC = loadPricesController(side, contract, controller, log);
    if (null == priceC) {
      return;
    }

    priceC.sendPending();
    PriceSnapshot prices = priceC.createSnapshot();
    if (null == prices) {
      return;
    }
    // A sell entry rests above the market at ask + 100 ticks; for example, ask 50.00 with tick
    // 0.01 gives 51.00. A buy mirrors this to bid - 100 ticks.
    double price = side == Side.BUY
                   ?
                   prices.getDisplayBid() - contract.getTickSize() * offsetTicks
                   :
                   prices.getDisplayAsk() + contract.getTickSize() * offsetTicks;
    CVSOrder order1 = placeOrder(side, entryQty, contract, price, controller, log);
    if (null == order1) {
      return;
    }
    pause();
    CVSOrder position = fillOrder(order1, entryQty, controller, log);
    if (null == position) {
      return;
    }
    pause();
    // These prices come from the snapshot taken before the entry, not a fresh one. For a sell with
    // bid 50.00 and tick 0.01: stopPrice = 50.00 + 1.20 = 51.20, spitPrice = 50.00 - 1.00 = 49.00,
    // splitPrice = 50.00 - 1.20 = 48.80.
    double stopPrice = side == Side.BUY
                   ?
                   prices.getDisplayAsk() - contract.getTickSize() * stopOffset2Ticks
                   :
                   prices.getDisplayBid() + contract.getTickSize() * stopOffset2Ticks;
    double spitPrice = side == Side.BUY
                    ?
                    prices.getDisplayAsk() + contract.getTickSize() * offset2Ticks
                    :
                    prices.getDisplayBid() - contract.getTickSize() * offset2Ticks;
    double splitPrice = side == Side.BUY
                    ?
                    prices.getDisplayAsk() + contract.getTickSize() * stopOffsetTicks
                    :
                    prices.getDisplayBid() - contract.getTickSize() * stopOffsetTicks;
    OcoTrailingStopOrSplitExit exitDesc = createStandardDescriptor(order1,
                                                                    stopPrice,
                                                                    spitPrice,
                                                                    splitPrice,
                                                                    prices.getLast());
    if (null == exitDesc) {
      return;
    }
    pause();

    ObjectList positions = fetchPositions(position, controller, log);
    if (null == positions) {
      return;
    }
    // Only the first fetched position gets the contingency. The list is not released because its
    // first element is passed to the load step again later.
    FilledOrder p = (FilledOrder)positions.first();
    OrderContingency posC = attachContingency(exitDesc, p, controller, log);
    if (null == posC) {
      return;
    }
    pause();
    // Expected counts are positional: 5, 0 entry filled, 5 + 5 = 10 split plus stop placed, 0 exit
    // filled.
    if (!verifyEntryAndExitPlaced(posC,
                          buyPlaced1,
                          entryFilled1,
                          split1Placed1 + stopPlaced1,
                          exitFilled1,
                          controller,
                          log)) {
      return;
    }

    log.log("Market: mkt = " + priceC.createSnapshot().getLast() + " start moving:");
    log.indentIn();
    // Two steps of -2 and two of +2 leave the net price adjustment at zero before the save. The
    // two pauses per step separate each adjustment from the read of the last price for the log.
    for (int i = 0; i < 2; i++) {
      // move market away
      priceC.adjustPrices(-2);
      pause();
      pause();
      double mkt = priceC.createSnapshot().getLast();
      log.log("Market moved away 2 ticks. mkt = " +
              mkt +
              ". Order replaced - following the market.");
    }
    for (int i = 0; i < 2; i++) {
    // move market closer
      priceC.adjustPrices(2);
      pause();
      pause();
      double mkt = priceC.createSnapshot().getLast();
      log.log("Market moved closer 2 ticks. mkt = " +
              mkt +
              ". Order is waiting.");
    }
    log.indentOut();
    prices = priceC.createSnapshot();
    log.log("Market: mkt = " + prices.getLast() + " stop moving.");
    pause();
    OrderContingency stopC = fetchMember(posC, CVS.contingency.OrderType.TRAILING_STOP_EXIT, controller, log);
    if (null == stopC) {
      return;
    }
    CVSOrder stopOrder = waitForFirstOrder(stopC, controller, log);
    if (null == stopOrder) {
      return;
    }
    OrderContingency splitC = fetchMember(posC, CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT, controller, log);
    if (null == splitC) {
      return;
    }
    ObjectList orders = waitForPlacedOrders(splitC, controller, log);
    if (null == orders) {
      return;
    }
    // Indexes 0 and 1 require at least two placed split orders. If they come back as the 2-lot
    // then the 3-lot, they are swapped so that splitOrder1 is the 3-lot that split1QtyAdj targets;
    // any other quantity pair keeps the list order.
    CVSOrder splitOrder1 = (CVSOrder)orders.get(0);
    CVSOrder splitOrder2 = (CVSOrder)orders.get(1);
    if (splitOrder1.getTotalQty() == split2Qty &&
        splitOrder2.getTotalQty() == split1Qty) {
      // reverse order
      splitOrder1 = (CVSOrder)orders.get(1);
      splitOrder2 = (CVSOrder)orders.get(0);
    }
    // The list is released once both references are taken; the CVSOrder objects themselves are
    // still used below.
    orders.release();

    // Saving comes before any replace or fill, so the XML captures the contingency as it stood
    // before the quantity changes that follow.
    XmlNode saved = saveContingency(posC, controller, log);
    if (null == saved) {
      return;
    }
    pause();

    // Each step takes the order returned by the one before it: split 3 → 6, fill 1, → 4; stop 5 →
    // 9, fill 2, → 6.
    CVSOrder adjustedSplitOrder1 = replaceOrderQty(splitOrder1, split1QtyAdj, controller, log);
    if (null == adjustedSplitOrder1) {
      return;
    }
    pause();
    CVSOrder adjustedStopOrder = replaceOrderQty(stopOrder, stopQtyAdj, controller, log);
    if (null == adjustedStopOrder) {
      return;
    }
    pause();
    CVSOrder adjustedSplitOrderF = fillOrder(adjustedSplitOrder1, fill1Qty, controller, log);
    if (null == adjustedSplitOrderF) {
      return;
    }
    pause();
    CVSOrder adjustedStopOrderF = fillOrder(adjustedStopOrder, fill2Qty, controller, log);
    if (null == adjustedStopOrderF) {
      return;
    }
    pause();
    CVSOrder adjustedSplitOrder2 = replaceOrderQty(adjustedSplitOrderF, split1QtyAdj2, controller, log);
    if (null == adjustedSplitOrder2) {
      return;
    }
    pause();
    CVSOrder adjustedStopOrder2 = replaceOrderQty(adjustedStopOrderF, stopQtyAdj2, controller, log);
    if (null == adjustedStopOrder2) {
      return;
    }
    pause();
    // The load expects 4 split + 5 stop = 9 placed and 3 exit filled, which matches the two
    // partial fills.
    OrderContingency loadedPosC = loadContingencyForAccount(saved, (FilledOrder)positions.first(), controller, log);
    if (null == loadedPosC) {
      return;
    }
    pause();
    if (!verifyEntryAndExitPlaced(loadedPosC,
                          buyPlaced2,
                          entryFilled2,
                          split1Placed2 + stopPlaced2,
                          exitFilled2,
                          controller,
                          log)) {
      return;
    }

    stopC = fetchMember(loadedPosC, CVS.contingency.OrderType.TRAILING_STOP_EXIT, controller, log);
    if (null == stopC) {
      return;
    }
    CVSOrder loadedStopOrder = waitForFirstOrder(stopC, controller, log);
    if (null == loadedStopOrder) {
      return;
    }
    if (null == fillOrder(loadedStopOrder, fill3Qty, controller, log)) {
      return;
    }
    pause();
    // After the 5-lot fill of the loaded stop, the expected placed split plus stop is 0 and exit
    // filled is 8.
    if (!verifyEntryAndExitPlaced(loadedPosC,
                          buyPlaced3,
                          entryFilled3,
                          split1Placed3 + stopPlaced3,
                          exitFilled3,
                          controller,
                          log)) {
      return;
    }

    if (!verifyStatus(loadedPosC,
                      OrderState2.COMPLETE_FILLED,
                      controller,
                      log)) {
      return;
    }
    succeed("passed");
    pause();
    // Working orders are cancelled only on the passing path; every early return skips this.
    priceC.cancelAll();
    pause();
  }
}
