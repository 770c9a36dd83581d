/*
 * Attaches an OCO exit to a partly filled sell STOP entry whose price has been replaced. It then
 * checks how the exit quantities follow a further entry fill and a market move. The scenario
 * places a 20-lot stop, fills 2, moves its price, attaches a trailing-stop-or-split exit to the
 * replaced order, fills 3 more, and moves the market away and back by equal amounts before
 * checking again. Every price derives from one snapshot taken before the entry, and any null
 * helper result or failed check returns early without succeed.
 */
package CVS.order.scenarios;

import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contingency.OrderContingency;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.algo.OcoTrailingStopOrSplitExit;

public class StopAttachReplacedPartialScenario extends OcoExitDescriptorBase {

  public StopAttachReplacedPartialScenario() {
    super("STOP - A - attach to replaced partial filled order, then fill order, then move market");
    appendLog("Order: Sell 20 @BID - 50 ticks STOP");
    appendLog("Fill: +2");
    appendLog("Replace: @BID - 60 ticks");
    appendLog("Attach: Trailing Stop @Ask + 170 ticks, Split Profitable Exit @BID - 150 ticks, @BID - 170 ticks");
    appendLog("Verify: Buy 18 placed (6 + 12)");
    appendLog("Verify: Buy 18 STOP unplaced");
    appendLog("Verify: Entry 0 filled");
    appendLog("Verify: Exit 0 filled");
    appendLog("Fill Order: +3");
    appendLog("Verify: Buy 18 placed (6 + 12)");
    appendLog("Verify: Buy 15 STOP unplaced");
    appendLog("Verify: Buy 3 STOP placed");
    appendLog("Verify: Entry 3 filled");
    appendLog("Verify: Exit 0 filled");
    appendLog("Move market away: -5 ticks");
    appendLog("Move market closer: +5 ticks");
    appendLog("Verify: Buy 18 placed (6 + 12)");
    appendLog("Verify: Buy 15 STOP unplaced");
    appendLog("Verify: Buy 3 STOP placed");
    appendLog("Verify: Entry 3 filled");
    appendLog("Verify: Exit 0 filled");
  }

  @Override
  protected void execute(ContingencyController controller, TestLogger log) {
    String contractName = "ECL1-";
    Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
    if (null != primaryContract) {
      contractName = primaryContract.getName();
    }
    Side side = Side.SELL;
    int entryQty = 20;
    int fill1Qty = 2;
    int fill2Qty = 3;
    int stopOffsetTicks = 50;
    int replaceOffsetTicks = 60;
    int split1OffsetTicks = 150;
    int split2OffsetTicks = 170;
    int stopOffsetTicks2 = 170;

    // The exit covers the unfilled remainder, 20 - 2 = 18. After the second fill of 3, the
    // unplaced part is 18 - 3 = 15, 3 is expected as a placed stop, and stopQty + buyPlacedStop2 =
    // 21.
    int stopQty = entryQty - fill1Qty;

    int entryFilled1 = 0;
    int exitFilled1 = 0;
    int buyPlaced1 = stopQty;
    int buyUnPlaced1 = stopQty;

    int entryFilled2 = fill2Qty;
    int exitFilled2 = 0;
    int buyPlaced2 = stopQty;
    int buyUnPlaced2 = stopQty - fill2Qty;
    int buyPlacedStop2 = fill2Qty;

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
    // A sell STOP entry sits below the market. With bid 50.00 and tick 0.01 it is 50.00 - 0.50 =
    // 49.50, and the replace moves it to 50.00 - 0.60 = 49.40.
    double stopPrice = side == Side.BUY
                   ?
                   prices.getDisplayAsk() + contract.getTickSize() * stopOffsetTicks
                   :
                   prices.getDisplayBid() - contract.getTickSize() * stopOffsetTicks;
    CVSOrder order = placeOrder(side, entryQty, contract, stopPrice, OrderType.STOP, controller, log);
    if (null == order) {
      return;
    }
    CVSOrder position = fillOrder(order, fill1Qty, controller, log);
    if (null == position) {
      return;
    }
    double replacedPrice = side == Side.BUY
                           ?
                           prices.getDisplayAsk() + contract.getTickSize() * replaceOffsetTicks
                           :
                           prices.getDisplayBid() - contract.getTickSize() * replaceOffsetTicks;
    // The replaced order is assigned back to position; this order, not a fetched position,
    // receives the exit and the second fill.
    position = replaceOrderPrice(position, replacedPrice, controller, log);
    if (null == position) {
      return;
    }
    // For a sell with ask 50.02, bid 50.00 and tick 0.01: stop = 50.02 + 1.70 = 51.72, split1 =
    // 48.50, split2 = 48.30.
    double stopPrice2 = side == Side.BUY
                   ?
                   prices.getDisplayBid() - contract.getTickSize() * stopOffsetTicks2
                   :
                   prices.getDisplayAsk() + contract.getTickSize() * stopOffsetTicks2;
    double split1Price = side == Side.BUY
                   ?
                   prices.getDisplayAsk() + contract.getTickSize() * split1OffsetTicks
                   :
                   prices.getDisplayBid() - contract.getTickSize() * split1OffsetTicks;
    double split2Price = side == Side.BUY
                   ?
                   prices.getDisplayAsk() + contract.getTickSize() * split2OffsetTicks
                   :
                   prices.getDisplayBid() - contract.getTickSize() * split2OffsetTicks;
    OcoTrailingStopOrSplitExit exitDesc = createStandardDescriptor(position,
                                                                   stopPrice2,
                                                                   split1Price,
                                                                   split2Price,
                                                                   prices.getLast());
    if (null == exitDesc) {
      return;
    }
    OrderContingency posC = attachContingency(exitDesc, position, controller, log);
    if (null == posC) {
      return;
    }
    // Expected values are positional: 18, 0 entry filled, 0 exit filled, then 18 and 18.
    if (!verifyEntryAndExit(posC,
                            buyPlaced1,
                            entryFilled1,
                            exitFilled1,
                            buyUnPlaced1,
                            stopQty,
                            controller,
                            log)) {
      return;
    }

    // The second fill goes on the replaced entry order, and the contingency is then expected to
    // show 3 entry filled.
    if (null == fillOrder(position, fill2Qty, controller, log)) {
      return;
    }
    pause();
    if (!verifyEntryAndExit(posC,
                            buyPlaced2,
                            entryFilled2,
                            exitFilled2,
                            stopQty + buyPlacedStop2,
                            buyUnPlaced2,
                            controller,
                            log)) {
      return;
    }
    pause();
    log.log("Market: mkt = " + priceC.createSnapshot().getLast() + " start moving:");
    // The market first drops by replaceOffsetTicks (60), then takes five -1 steps and five +1
    // steps, then rises by 60, so the net adjustment is zero.
    priceC.adjustPrices(0 - replaceOffsetTicks);
    pause();
    pause();
    log.indentIn();
    log.log("Market moved near entry order level, " + replaceOffsetTicks + " ticks. mkt = " +
            priceC.createSnapshot().getLast() +
            ". Trailing Order is waiting.");
    for (int i = 0; i < 5; i++) {
      // move market away
      priceC.adjustPrices(-1);
      pause();
      pause();
      double mkt = priceC.createSnapshot().getLast();
      log.log("Market moved away 1 tick. mkt = " +
              mkt +
              ". Trailing Order replaced - following the market.");
    }
    // move market closer
    for (int i = 0; i < 5; i++) {
      priceC.adjustPrices(1);
      pause();
      pause();
      double mkt = priceC.createSnapshot().getLast();
      log.log("Market moved closer 1 tick. mkt = " +
              mkt +
              ". Trailing Order is waiting.");
    }
    pause();
    pause();
    priceC.adjustPrices(0 + replaceOffsetTicks);
    pause();
    pause();
    log.log("Market moved closer " + replaceOffsetTicks + " ticks. mkt = " +
            priceC.createSnapshot().getLast() +
            ". Trailing Order is waiting.");
    log.indentOut();
    log.log("Market: mkt = " + priceC.createSnapshot().getLast() + " stop moving.");
    pause();
    pause();
    // The expected values are the same as after the second fill; the market round trip is not
    // expected to change any count.
    if (!verifyEntryAndExit(posC,
                            buyPlaced2,
                            entryFilled2,
                            exitFilled2,
                            stopQty + buyPlacedStop2,
                            buyUnPlaced2,
                            controller,
                            log)) {
      return;
    }

    succeed("passed");
    // Orders are cancelled only once the scenario has passed.
    priceC.cancelAll();
    pause();
    pause();
  }
}
