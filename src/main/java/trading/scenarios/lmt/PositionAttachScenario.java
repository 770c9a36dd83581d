/*
 * Drives a three-lot Sell position through an attached trailing-stop/profitable OCO exit. It
 * checks that a saved copy of the contingency, loaded after the exit orders were resized and
 * partly filled, reports the live fill state. execute fills the entry, attaches to the first
 * position, moves the market four ticks away and back, then takes each exit member's first working
 * order. The contingency is saved to XML before any exit change, and that copy is loaded onto the
 * same position later. The run ends by filling the trailing stop exit and expecting
 * COMPLETE_FILLED; any failure returns early without cleanup.
 */
package trading.scenarios.lmt;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.contingency.OrderType;
import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.OcoTrailingStopOrProfitableExit;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.xml.XmlNode;

/**
 * Position - attach to position, save, replace placed order qty,
 * partial fill placed orders, replace placed order qty again, load and verify.
 *
 * <p>Flow:</p>
 * <ol>
 *   <li>Account/Contract/Prices setup</li>
 *   <li>Order Sell N @ASK + widePts, fill it</li>
 *   <li>Attach trailing stop and profitable exits to the position</li>
 *   <li>Verify the exit orders</li>
 *   <li>Move market away, then closer</li>
 *   <li>Save contingency</li>
 *   <li>Replace the quantities of both exit orders, fill them partially, replace again</li>
 *   <li>Load the saved contingency and verify</li>
 *   <li>Fill the trailing stop exit, verify COMPLETE_FILLED</li>
 *   <li>Cleanup: cancelAll</li>
 * </ol>
 */
public class PositionAttachScenario extends TrailingStopExitScenario {

  /**
   * Step strings are display text whose literals are not tied to the settings in execute, so they
   * must be edited separately.
   */
  public PositionAttachScenario() {
    super("POS - E - attach to position, save, replace placed order qty, partial fill placed, cxlr placed order qty, load");

    addStep("Position: Sold "+ "3"+" @ASK + "+ "100" + " ticks");
    addStep("Attach: Trailing Stop @Ask + "+ "120" + " ticks, " +
        "Profitable @BID - "+"120" +" ticks");
    addStep("Verify: Buy "+"3"+" STOP");
    addStep("Verify: Buy "+"3"+" placed");
    addStep("Verify: Entry 0 filled");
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
    addStep("Verify: Entry 0 filled");
    addStep("Verify: Exit 3 filled");
    addStep("Fill stop: +"+ "4");
    addStep("Verify: Entry 0 filled");
    addStep("Verify: Exit "+"7"+" filled");
    addStep("Status: COMPLETE_FILLED");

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

    int n = 3;
    int widePts = 100;
    int trailStopTicks = 120;
    int profitTicks = 100;
    // Exit quantities are raised to 8 (trailing stop) and 6 (profitable), partly filled by 2 and
    // 1, then cut to 5 and 4.
    int trailN = 8, profitN = 6;
    int shrinkTrail = 5, shrinkProfit = 4;
    int preExtractTrail = 2;
    int partialFill = 1;
    int stopFill = 4;
    int frontOrders = 0, placed = 3, placedQty = 3,
         ordersAhead = 3, contQty = 0;

    // Expected counts after load: the last two fold into one argument, 2 + 4 = 6, and the final
    // value 3 matches the 2 + 1 exit lots filled before the load.
    int loadedFront = 0, loadedPlaced = 3, loadedPlacedQty = 4,
         loadedOrdersAhead = 2, loadedContQty = 3;

    // Final expectations: 3 earlier exit fills plus the 4-lot stop fill give 7, and the folded
    // argument becomes 0 + 0 = 0.
    int finFront = 0, finPlaced = 3, finPlacedQty = 0,
         finOrdersAhead = 0, finFilledQty = 7;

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
    if (snap == null) return;

    // 1. Place and fill entry
    //-----------------------
    // Place Sell (or Buy) @ASK/@BID + widePts
    CVSOrder entryOrder = placeOrder(side, n, contract,
        side==Side.BUY ? snap.getDisplayBid()-widePts*contract.getTickSize() :
                         snap.getDisplayAsk()+widePts*contract.getTickSize(),
        controller, logger);
    if (entryOrder == null) return;
    pause();

    // Fill entry
    CVSOrder fillEntry = fillOrder(entryOrder, n,  controller, logger);
    if (fillEntry == null) return;
    // For a Sell the trailing stop is bid + 120 ticks and the profitable exit is bid - 100 ticks,
    // so bid 50.00 with tick 0.01 gives 51.20 and 49.00.
    pause();

    // 2. Attach OCO: TrailingStop + Profitable
    OcoTrailingStopOrProfitableExit descriptor = createStandardDescriptor(entryOrder,
        side==Side.BUY ? snap.getDisplayAsk()-trailStopTicks*contract.getTickSize() :
                         snap.getDisplayBid()+trailStopTicks*contract.getTickSize(),
        side==Side.BUY ? snap.getDisplayAsk()+profitTicks*contract.getTickSize() :
                         snap.getDisplayBid()-profitTicks*contract.getTickSize(),
        snap.getLast() );
    if (descriptor == null) {
      return;
    }
    pause();

    ObjectList pos = fetchPositions(fillEntry,
        controller, logger);
    if ( pos == null ) { return; }


    // Attaching to pos.first() binds the exits to the position; the later load targets the same
    // position.
    OrderContingency xom = attachContingency(descriptor, (FilledOrder) pos.first(),
        controller, logger);
    if (xom == null) {
      return;
    }

    // Verify after attach
    if (!verifyEntryAndExitPlaced(xom, frontOrders, placed, ordersAhead + placedQty,
        contQty, controller, logger)) {
      return;
    }

    // Market movement: away then closer
    logger.log("Market: mkt = " + prices.createSnapshot().getLast() + " start moving:");
    logger.indentIn();

    // Two -2 moves and then two +2 moves give the -4/+4 ticks in the steps and leave the market at
    // its start level.
    for (int i = 0; i < 2; i++) {
      prices.adjustPrices(-2);
      pause(); pause();
      logger.log("Market moved away 2 ticks. mkt = " +
        prices.createSnapshot().getLast() +
          ". Order replaced - following the market.");
    }

    for (int i = 0; i < 2; i++) {
      prices.adjustPrices(2);
      pause(); pause();
      logger.log("Market moved closer 2 ticks. mkt = " +
        prices.createSnapshot().getLast() + ". Order is waiting.");
    }
    logger.indentOut();

    logger.log("Market: mkt = " + prices.createSnapshot().getLast() + " stop moving.");
    pause();
    // Get both exit members
    OrderContingency ex1 = fetchMember(xom, OrderType.TRAILING_STOP_EXIT, controller, logger);
    if (ex1 == null) {
      return;
    }
    CVSOrder o1 = waitForFirstOrder( ex1, controller, logger );
    if (o1 == null) {
      return;
    }

    OrderContingency ex2 = fetchMember(xom, OrderType.PROFITABLE_EXIT, controller, logger);
    if (ex2 == null) {
      return;
    }

    CVSOrder o2 = waitForFirstOrder( ex2, controller, logger );
    if (o2 == null) {
      return;
    }

    // Save contingency
    XmlNode node = saveContingency(xom, controller, logger);
    if (node == null) {
      return;
    }
    // Saving comes before the quantity changes, so the XML holds the contingency as it was before
    // the exit orders were resized or filled.
    pause();

    //Replace both exit orders
    CVSOrder r2 = replaceOrderQty(o1, trailN, controller, logger);
    if (r2 == null) {
      return;
    }
    // Each later fill and replace acts on the order returned by the previous call (r2 then f1 for
    // the stop, r3 then f2 for the profitable exit), not on o1 or o2.
    pause();

    CVSOrder r3 = replaceOrderQty(o2, profitN, controller, logger);
    if (r3 == null) {
      return;
    }
    pause();

    //Fill both orders partially
    CVSOrder f1 = fillOrder(r2, preExtractTrail, controller, logger);
    if (f1 == null) {
      return;
    }
    pause();

    CVSOrder f2 = fillOrder(r3, partialFill, controller, logger);
    if (f2 == null) {
      return;
    }
    pause();

    if (replaceOrderQty(f1, shrinkTrail, controller, logger) == null) {
      return;
    }
    pause();

    if (replaceOrderQty(f2, shrinkProfit, controller, logger) == null) {
      return;
    }
    // The saved XML is loaded onto the same first position after the live exit orders have changed
    // since the save.
    pause();

    // Load saved contingency
    OrderContingency reloaded = loadContingencyForOrder(node, (FilledOrder) pos.first(),
        controller, logger);
    if (reloaded == null) {
      return;
    }
    pause();

    // Verify loaded state:
    if (!verifyEntryAndExitPlaced(reloaded,
        loadedFront, loadedPlaced,
        loadedOrdersAhead + loadedPlacedQty, loadedContQty,
        controller, logger)) {
      return;
    }
    // Complete the trailing stop exit
    OrderContingency trailExitL = fetchMember(reloaded, OrderType.TRAILING_STOP_EXIT, controller, logger);
    if (trailExitL == null) {
      return;
    }

    // Wait for the working order of the trailing stop exit
    CVSOrder stopOrderL = waitForFirstOrder( trailExitL, controller, logger );

    if (stopOrderL == null) {
      return;
    }

    // The 4-lot fill goes to the reloaded trailing stop's working order, which raises total exit
    // fills to the 7 the next check expects.
    if (fillOrder(stopOrderL, stopFill, controller, logger) == null) {
      return;
    }
    pause();

    if (!verifyEntryAndExitPlaced(reloaded, finFront, finPlaced, finOrdersAhead + finPlacedQty,
        finFilledQty,
        controller, logger)) {
      return;
    }
    if (!verifyStatus(reloaded, OrderState2.COMPLETE_FILLED,
        controller, logger)) {
      return;
    }
    // ================================================================
    // Final summary and cleanup
    // ================================================================
    succeed("passed");
    // succeed is recorded before cancelAll, and only this path reaches the cleanup.
    pause();

    prices.cancelAll();
    pause();
    pause();

  }
}
