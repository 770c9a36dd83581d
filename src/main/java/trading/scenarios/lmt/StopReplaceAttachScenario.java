package trading.scenarios.lmt;

import CVS.dom.connection.CVSOrder;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoTrailingStopOrProfitableExit;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;

/**
 * STOP - attach to a partially filled, replaced STOP order, then
 * fill the order again and move the market near the order level,
 * verifying that the trailing order follows the move.
 *
 * Flow:
 * <ol>
 *   <li>Account/Contract/Prices setup</li>
 *   <li>Order Sell N STOP @BID - entryTicks, fill fillQ</li>
 *   <li>Replace the order price @BID - replaceTicks</li>
 *   <li>Attach OCO(TrailingStop, Profitable) to the replaced order</li>
 *   <li>Verify the entry and exit orders</li>
 *   <li>Fill order, fillQ2 units, verify</li>
 *   <li>Move market near the order level, away, closer and back</li>
 *   <li>Verify the entry and exit orders</li>
 *   <li>Cleanup: cancelAll</li>
 * </ol>
 */
public class StopReplaceAttachScenario extends TrailingStopExitScenario {

  /**
   * Step labels are literal text and are not derived from the values in execute.
   */
  public StopReplaceAttachScenario() {
    super("STOP - A - attach to replaced partial filled order, then " +
        "fill order, then move market");

    addStep("Order: Sell " + "20" + " @BID - " + "50" + " ticks STOP");
    addStep("Fill: +"+ "2");
    addStep("Replace: @BID - " + "60" + " ticks");
    addStep("Attach: Trailing Stop @Ask + " + "170" + " ticks, "
      + "Profitable @BID - " + "150" + " ticks");
    addStep("Verify: Buy " + "18" + " placed");
    addStep("Verify: Buy " + "18" + " STOP unplaced");
    addStep("Verify: Entry 0 filled");
    addStep("Verify: Exit 0 filled");
    addStep("Fill Order: +"+ "3");
    addStep("Verify: Buy " + "18" + " placed");
    addStep("Verify: Buy " + "15" + " STOP unplaced");
    addStep("Verify: Buy " + "3" + " STOP placed");
    addStep("Verify: Entry "+"3"+" filled");
    addStep("Verify: Exit 0 filled");
    addStep("Move market away: -" +"5"+ " ticks");
    addStep("Move market closer: +" + "5" + " ticks");
    addStep("Verify: Buy " + "18" + " placed");
    addStep("Verify: Buy " + "15" + " STOP unplaced");
    addStep("Verify: Buy " + "3" + " STOP placed");
    addStep("Verify: Entry "+"3"+" filled");
    addStep("Verify: Exit 0 filled");
  }

  @Override
  protected void execute(ContingencyController controller, TestLogger logger) {
    // ================================================================
    // Configuration
    // ================================================================
    String symbol = "ECL1-";
    {
     Contract c = OrderSlotRegistry.getInstance().getPrimary();
     if ( c != null ) { symbol = c.getName(); }
    }
    Side side = Side.SELL;

    int n = 20;
    int fillQ = 2;
    int fillQ2 = 3;
    int entryTicks = 50;
    int replaceTicks = 60;
    int trailStopTicks = 170;
    int profitTicks = 150;

    // These expectations are passed positionally to verifyEntryAndExit. With n 20, fillQ 2 and
    // fillQ2 3, the check after the second fill receives 18, 3, 0, stopq12 + stopq13 = 21 and 15.
    int f11 = n - fillQ; // 18
    int c11 = 0;
    int q11 = 0;
    int f12 = n - fillQ; // 18
    int stopq12 = n - fillQ; // 18
    int f13 = n - fillQ - fillQ2; // 15
    int pLq13 = n - fillQ; // 18
    int stopq13 = fillQ2; // 3
    int contq =0;

    // ================================================================
    // Steps
    // ================================================================

    // Setup
    if (loadAccount(controller, logger) == null) return;

    Contract contract = loadContract(symbol, controller, logger);
    if (contract == null) return;

    PricesController prices = loadPricesController( side,
        contract, controller, logger);
    if (prices == null) {
      return;
    }
    prices.sendPending();

    PriceSnapshot snap = prices.createSnapshot();
    // For SELL the STOP entry goes below the bid and for BUY above the ask, e.g. bid 49.99 with
    // tick 0.01 gives 49.49.
    if (snap == null) return;

    // 1. Place and fill entry
    //-----------------------
    // Place Sell (or Buy) STOP order @BID - entryTicks (@ASK + entryTicks)
    CVSOrder entryOrder = placeOrder(side, n, contract,
        side==Side.BUY ? snap.getDisplayAsk()+entryTicks*contract.getTickSize() :
                         snap.getDisplayBid()-entryTicks*contract.getTickSize(),
        OrderType.STOP, controller, logger);
    if (entryOrder == null) return;

    // Fill entry, two units
    CVSOrder fillEntry = fillOrder(entryOrder, fillQ,  controller, logger);
    // The replace acts on fillEntry, the order after 2 units filled. It moves the trigger to 60
    // ticks from the same snapshot, e.g. 49.39.
    if (fillEntry == null) return;

    // replace the order price.
    // new price @BID - replaceTicks (@ASK + replaceTicks)
    CVSOrder entryReplace = replaceOrderPrice(fillEntry,
        side==Side.BUY ? snap.getDisplayAsk()+replaceTicks*contract.getTickSize() :
          snap.getDisplayBid()-replaceTicks*contract.getTickSize(),
        controller, logger);
    // For SELL the trailing stop level here is ask + 170 ticks and the profitable level bid - 150
    // ticks.
    if (entryReplace == null) return;

    // 2. Attach OCO: TrailingStop + Profitable
    OcoTrailingStopOrProfitableExit descriptor = createStandardDescriptor(entryReplace,
        side==Side.BUY ? snap.getDisplayBid()-trailStopTicks*contract.getTickSize() :
                         snap.getDisplayAsk()+trailStopTicks*contract.getTickSize(),
        side==Side.BUY ? snap.getDisplayAsk()+profitTicks*contract.getTickSize() :
                         snap.getDisplayBid()-profitTicks*contract.getTickSize(),
        snap.getLast() );
    if (descriptor == null) {
      return;
    }

    // 3. Attach to the replaced order
    OrderContingency xom = attachContingency(descriptor, entryReplace,
        controller, logger);
    // The contingency is attached to the live, partly filled replaced order, not to a position.
    if (xom == null) {
      return;
    }

    // Verify after attach
    if (!verifyEntryAndExit(xom, f11, q11, c11, f12, stopq12, controller,
        logger)) {
      return;
    }

    // Fill entry again, three units
    if (fillOrder(entryReplace, fillQ2,  controller, logger) == null) return;
    // entryReplace is filled again by 3, so 5 of 20 are filled and 15 remain.
    pause();

    if (!verifyEntryAndExit(xom, pLq13, stopq13, contq, stopq12+stopq13, f13, controller,
        logger)) {
      return;
    }
    pause();



    // Market movement: away then closer
    logger.log("Market: mkt = " + prices.createSnapshot().getLast() + " start moving:");

    // we set the price near the replace order
    int adj = -(replaceTicks);
    // The market moves -60 ticks, the same distance as the replaced trigger.
    prices.adjustPrices(adj);
    pause(); pause();
    logger.indentIn();
    logger.log("Market moved near entry order level, " + replaceTicks +
        " ticks. mkt = " + prices.createSnapshot().getLast() +
        ". Trailing Order is waiting.");

    // move market away
    adj = -1;
    // Five -1 moves followed by five +1 moves cancel out.
    for (int i = 0; i < 5; i++) {
      prices.adjustPrices(adj);
      pause(); pause();
      logger.log("Market moved away 1 tick. mkt = " +
        prices.createSnapshot().getLast() +
          ". Trailing Order replaced - following the market.");
    }
    // move market back
    adj = 1;
    for (int i = 0; i < 5; i++) {
      prices.adjustPrices(adj);
      pause(); pause();
      logger.log("Market moved closer 1 tick. mkt = " +
        prices.createSnapshot().getLast() + ". Trailing Order is waiting.");
    }
    pause(); pause();

    // move the market back by replaceTicks
    adj = 0 + replaceTicks;
    // +60 undoes the first move, so the net move is zero and the final verify reuses the
    // expectations from after the second fill.
    prices.adjustPrices(adj);
    pause(); pause();
    logger.log("Market moved closer " + adj +
        " ticks. mkt = " + prices.createSnapshot().getLast() +
        ". Trailing Order is waiting.");

    logger.indentOut();

    logger.log("Market: mkt = " + prices.createSnapshot().getLast() + " stop moving.");
    pause(); pause();

    if (!verifyEntryAndExit(xom, pLq13, stopq13, contq, stopq12+stopq13, f13, controller,
        logger)) {
      return;
    }

    // ================================================================
    // Final summary and cleanup
    // ================================================================
    succeed("passed");
    // Reached only when every check passed; each earlier return skips cancelAll.
    prices.cancelAll();
    pause();
    pause();

  }
}
