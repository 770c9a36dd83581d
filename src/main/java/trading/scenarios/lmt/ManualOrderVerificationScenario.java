/*
 * Runs a paper-trading check on a one-lot Sell entry that is filled and given a
 * trailing-stop/profitable OCO exit. Its exit orders must be flagged manual, and exit orders that
 * appear after the market moves must be flagged manual or automated depending on
 * ContingencyManager.isEnabled(). execute sets up account, contract and prices, places and fills
 * the entry, and attaches the contingency to the first position. It then scans the contract's
 * working orders and remembers the IDs of the exit orders seen before the move; later scans skip
 * those IDs, so only newly spawned exit orders are judged. Any failed step returns at once, so
 * succeed and cancelAll are never reached.
 */
package trading.scenarios.lmt;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoTrailingStopOrProfitableExit;
import CVS.contingency2.ContingencyManager;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.order.TradingMode;

/**
 * Verify whether the exit orders of a contingency are marked as manual
 * or automated.
 *
 * <p>Flow:</p>
 * <ol>
 *   <li>Place and fill a Sell entry @ASK + widePts</li>
 *   <li>Attach OCO(TrailingStop, Profitable)</li>
 *   <li>Verify the entry and exit orders</li>
 *   <li>Verify: the exit orders are marked manual</li>
 *   <li>Move market away; verify the newly spawned exit orders are manual
 *       if interaction is allowed, automated otherwise</li>
 *   <li>Move market closer and verify again</li>
 *   <li>Cleanup: cancelAll</li>
 * </ol>
 */
public class ManualOrderVerificationScenario extends TrailingStopExitScenario {

  /**
   * Step texts are display strings only; their numbers are literals that do not follow the values
   * set in execute, so a change to a setting there needs a matching edit here.
   */
  public ManualOrderVerificationScenario() {
    super("POS - F - Manual/Automatic orders verification");

    addStep("Order: Sell 1 @ASK + "+ "100" + " ticks");
    addStep("Fill: +1");
    addStep("Attach: Trailing Stop @Ask + " + "170" + " ticks, " +
        "Profitable @BID - "+"150" +" ticks");
    addStep("Verify: Buy "+"1"+" STOP");
    addStep("Verify: Buy "+"1"+" placed");
    addStep("Verify: Entry 1 filled");
    addStep("Verify: Exit 0 filled");
    addStep("Verify if 2 orders are manual: isManual = true");
    addStep("Move market away: -10 ticks");
    addStep("Verify if the 5 orders are manual, if Allow Interaction is ON: isManual = true");
    addStep("Verify if the 5 orders are automated, if Allow Interaction is OFF: isAutomated = true");
    addStep("Move market closer: +10 ticks");
  }

  @Override
  protected void execute(ContingencyController controller, TestLogger logger) {
    // ================================================================
    // Configuration
    // ================================================================
    String symbol = "ECL1-";
    {
     // When the registry has a primary contract, its name replaces the default symbol; otherwise
     // the literal default is kept.
     Contract c = OrderSlotRegistry.getInstance().getPrimary();
     if ( c != null ) { symbol = c.getName(); }
    }
    Side side = Side.SELL;

    int n = 1;
    int entryFilled = 1;
    int widePts = 100;
    int trailStopTicks = 170;
    int profitTicks = 150;
    // Expected counts for verifyEntryAndExit; ordersAhead and stopQty are summed into one
    // argument, so 1 + 1 = 2 is passed.
    int frontOrders = 0, placed = 1, placedQty = 0,
         ordersAhead = 1, contQty = 0, stopQty = 1;

    // ================================================================
    // Steps
    // ================================================================

    // Setup
    AccountDescription acct = loadAccount(controller, logger);
    if (acct == null) return;

    Contract contract = loadContract(symbol, controller, logger);
    if (contract == null) return;

    PricesController prices = loadPricesController( side,
        contract, controller, logger);
    if (prices == null) {
      return;
    }
    prices.sendPending();

    PriceSnapshot snap = prices.createSnapshot();
    // For a Sell the entry limit is displayAsk + widePts ticks, so ask 50.00 with tick 0.01 gives
    // 51.00; a Buy mirrors this below the bid.
    if (snap == null) return;

    // 1. Place and fill entry
    //-----------------------
    // Place Sell (or Buy) @ASK/@BID + widePts
    CVSOrder entryOrder = placeOrder(side, n, contract,
        side==Side.BUY ? snap.getDisplayBid()-widePts*contract.getTickSize() :
                         snap.getDisplayAsk()+widePts*contract.getTickSize(),
        controller, logger);
    if (entryOrder == null) return;

    // Fill entry
    CVSOrder fillEntry = fillOrder(entryOrder, entryFilled,  controller, logger);
    if (fillEntry == null) return;

    // 2. Attach OCO: TrailingStop + Profitable
    OcoTrailingStopOrProfitableExit descriptor = createStandardDescriptor(fillEntry,
        side==Side.BUY ? snap.getDisplayAsk()-trailStopTicks*contract.getTickSize() :
                         snap.getDisplayBid()+trailStopTicks*contract.getTickSize(),
        side==Side.BUY ? snap.getDisplayAsk()+profitTicks*contract.getTickSize() :
                         snap.getDisplayBid()-profitTicks*contract.getTickSize(),
        snap.getLast() );
    // Both exit prices come from the same snapshot: for a Sell the trailing stop is bid + 170
    // ticks and the profitable exit is bid - 150 ticks, so bid 50.00 with tick 0.01 gives 51.70
    // and 48.50.
    if (descriptor == null) {
      return;
    }
    pause();

    ObjectList pos = fetchPositions(fillEntry,
        controller, logger);
    if ( pos == null ) { return; }


    // The contingency is bound to the first position returned for the filled entry, not to the
    // entry order itself.
    OrderContingency xom = attachContingency(descriptor, (FilledOrder) pos.first(),
        controller, logger);
    if (xom == null) {
      return;
    }

    // Verify after attach
    if (!verifyEntryAndExit(xom, frontOrders, placed, placedQty,
        ordersAhead + stopQty, contQty, controller, logger)) {
      return;
    }
    pause();
    pause();

    // exit order ID
    String AlgoSpawnedOne = null;
    String AlgoSpawnedTwo = null;

     // Only paper-mode working orders for this contract are listed; exit orders are then picked
     // out by their relation to xom.
     ObjectListView olv = OrderEntryAPI.getInstance().getWorkingOrdersForContract(
      acct,
      TradingMode.PAPER,
      contract);

    if (olv == null) 	{
      return;
    }

    // The first exit order's ID goes to AlgoSpawnedOne, and each later one overwrites
    // AlgoSpawnedTwo, so at most two IDs are remembered; a null element ends the scenario without
    // success.
    for ( CVSOrder order : (Iterable<CVSOrder>) olv) {
      if (order == null) {
        return;
      }

      if (xom.orderRelation(order)== ContingencyRole.EXIT ) {
        if (AlgoSpawnedOne != null) {
          AlgoSpawnedTwo = order.getThisOrderId();
        } else {
          AlgoSpawnedOne = order.getThisOrderId();
        }

      // Check that the order is manual
        if (! verifyManual(order, logger)) {
          return;
        }
      }
    }
    pause();
    pause();

    // Market movement: away then closer
    logger.log("Market: mkt = " + prices.createSnapshot().getLast() + " start moving:");
    logger.indentIn();

    // Five moves of -2 ticks make the -10 ticks named in the steps; after each move the working
    // orders are read again.
    for (int i = 0; i < 5; i++) {
      prices.adjustPrices(-2);
      pause(); pause();
      logger.log("Market moved away 2 ticks. mkt = " +
          prices.createSnapshot().getLast() +
          ". Order replaced - following the market.");

      pause(); pause(); pause();

      // Fetch all working orders for contract
      olv = OrderEntryAPI.getInstance().getWorkingOrdersForContract(
      acct,
      TradingMode.PAPER,
      contract);

      if (olv == null) 	{
        return;
      }

      for ( CVSOrder order : (Iterable<CVSOrder>) olv) {
        if (order == null) {
          return;
        }

        // String.equals(null) is false, so while AlgoSpawnedTwo is null only AlgoSpawnedOne is
        // excluded and every other exit order counts as newly spawned.
        if (!( order.getThisOrderId().equals(AlgoSpawnedOne) ||
            order.getThisOrderId().equals(AlgoSpawnedTwo) ) &&
            (xom.orderRelation(order) == ContingencyRole.EXIT) ) {
          // Check that the order is manual or automated according
          // to whether the contingency manager allows interaction.
          boolean rv;
          if ( ContingencyManager.getInstance().isEnabled() ) {
            rv = verifyManual(order, logger);
          } else {
            rv = verifyAutomated(order, logger);
          }
          if (!rv) {
            return;
          }
        }
      }
    }

    // Five +2 moves undo the earlier -10 ticks; no order checks run in this phase.
    for (int i = 0; i < 5; i++) {
      prices.adjustPrices(2);
      pause(); pause();
      logger.log("Market moved closer 2 ticks. mkt = " +
        prices.createSnapshot().getLast() + ". Order is waiting.");
    }
    logger.indentOut();

    logger.log("Market: mkt = " + prices.createSnapshot().getLast() + " stop moving.");

    // ================================================================
    // Final summary and cleanup
    // ================================================================
    pause(); pause();
    // Uses the same expected counts as right after attach, so the market round trip must leave the
    // totals unchanged.
    if (! verifyEntryAndExit(xom, frontOrders, placed, placedQty,
        ordersAhead + stopQty, contQty, controller, logger)) {
      return;
    }
    // Only the path where every check passes reaches succeed and cancelAll; each early return
    // above skips both.
    succeed("passed");
    prices.cancelAll();
    pause();
    pause();

  }
}
