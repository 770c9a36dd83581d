/*
 * Checks a reversed OCO trailing-stop and split-profitable exit attached to a sell stop entry that
 * was partly filled and repriced before the attach. execute uses base class helpers to place,
 * fill, reprice and attach. It then fills the entry, one split order and the trailing stop in
 * turn, calling verifyEntryAndExit after each fill. A final market walk down and back ends at the
 * starting price, and the same expectations are checked again to show the walk changed no
 * quantities. Any null or false step result ends the run.
 */
package CVS.order.scenarios;

import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoTrailingStopOrSplitExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;

/**
 * Scenario: place a Sell STOP, partially fill and replace it, attach a reversed
 * trailing stop / split profitable exit, fill the entry, a profitable split and the
 * trailing stop, then move the market and verify quantities at each stage.
 */
public class ReversedAttachScenario extends OcoExitDescriptorBase {

   /**
    * Hands the scenario title to the base class and appends one line per planned action and
    * expected check; execute never reads these lines.
    */
   public ReversedAttachScenario() {
      super("STOP - H - attach reversed to a replaced partial filled order, then fill order, fill placed, fill trailing stop, then move market");
      appendLog("Order: Sell 20 @ASK + 100 ticks");
      appendLog("Fill: +2");
      appendLog("Replace: @ASK + 105 ticks");
      appendLog("Attach: Trailing Stop @Ask + 170 ticks REVERSED, Split Profitable Exit @BID - 150 ticks, @BID - 170 ticks REVERSED");
      appendLog("Verify: Buy 36 STOP unplaced");
      appendLog("Verify: Buy 36 placed (12 + 24)");
      appendLog("Verify: Buy 0 STOP");
      appendLog("Verify: Entry 0 filled");
      appendLog("Verify: Exit 0 filled");
      appendLog("Fill Order: +5");
      appendLog("Verify: Buy 26 STOP unplaced");
      appendLog("Verify: Buy 36 placed (12 + 24)");
      appendLog("Verify: Buy 10 STOP");
      appendLog("Verify: Entry 5 filled");
      appendLog("Verify: Exit 0 filled");
      appendLog("Fill Profitable: +2");
      appendLog("Verify: Buy 26 STOP unplaced");
      appendLog("Verify: Buy 34 placed (10 + 24)");
      appendLog("Verify: Buy 8 STOP");
      appendLog("Verify: Entry 5 filled");
      appendLog("Verify: Exit 2 filled (2 + 0)");
      appendLog("Fill Trailing Stop: +5");
      appendLog("Verify: Buy 26 STOP unplaced");
      appendLog("Verify: Buy 29 placed (9 + 20)");
      appendLog("Verify: Buy 3 STOP");
      appendLog("Verify: Entry 5 filled");
      appendLog("Verify: Exit 5 STOP filled, (2 + 0) filled");
      appendLog("Move market away: -5 ticks");
      appendLog("Move market closer: +5 ticks");
      appendLog("Verify: Buy 26 STOP unplaced");
      appendLog("Verify: Buy 29 placed (9 + 20)");
      appendLog("Verify: Buy 3 STOP");
      appendLog("Verify: Entry 5 filled");
      appendLog("Verify: Exit 5 STOP filled, (2 + 0) filled");
   }

   /**
    * The partial fill and reprice happen before the attach, so the contingency is built on
    * replacedOrder with 2 of its 20 already filled.
    */
   @Override
   protected void execute(ContingencyController controller, TestLogger logger) {
      // Fallback contract name, used only when the registry has no primary contract.
      String contractName = "ECL1-";
      Contract defaultContract = OrderSlotRegistry.getInstance().getPrimary();
      if (defaultContract != null) {
         contractName = defaultContract.getName();
      }
      Side side = Side.SELL;
      int initialQty = 20;
      int entryTicks = 50;
      int replaceTicks = 60;
      int trailingTicks = 170;
      int firstSplitTicks = 150;
      int secondSplitTicks = 170;
      int partialFillQty = 2;
      // 18 is the 20-lot entry less the 2 filled before the attach.
      int attachedEntryQty = 18;
      int attachedEntryFilledQty = 0;
      int attachedExitFilledQty = 0;
      // Placed 36 is twice the 18 still open, and unplaced starts equal to it; verifyEntryAndExit
      // gets placed + stop, 36 + 0 = 36 here.
      int attachedPlacedQty = 36;
      int attachedStopQty = 0;
      int attachedUnplacedQty = 36;
      int orderFillQty = 5;
      int afterOrderFillEntryQty = 18;
      int afterOrderFillEntryFilledQty = 5;
      int afterOrderFillExitFilledQty = 0;
      int afterOrderFillPlacedQty = 36;
      // After 5 entry fills stop is 10 and unplaced 26 = 36 - 10, so the summed argument is 36 +
      // 10 = 46.
      int afterOrderFillStopQty = 10;
      int afterOrderFillUnplacedQty = 26;
      int profitFillQty = 2;
      int afterProfitFillEntryQty = 18;
      int afterProfitFillEntryFilledQty = 5;
      int afterProfitFillExitFilledQty = 2;
      // A 2-lot split fill lowers placed and stop by 2 each (34 and 8, summed 42) and raises exit
      // filled to 2.
      int afterProfitFillPlacedQty = 34;
      int afterProfitFillStopQty = 8;
      int afterProfitFillUnplacedQty = 26;
      int stopFillQty = 5;
      int afterStopFillEntryQty = 18;
      int afterStopFillEntryFilledQty = 5;
      // 7 is the 2 split fills plus the 5 trailing stop fills; placed 29 and stop 3 sum to 32.
      int afterStopFillExitFilledQty = 7;
      int afterStopFillPlacedQty = 29;
      int afterStopFillStopQty = 3;
      int afterStopFillUnplacedQty = 26;
      if (loadAccount(controller, logger) == null) {
         return;
      }

      Contract contract = loadContract(contractName, controller, logger);
      if (contract == null) {
         return;
      }

      PricesController pricesController = loadPricesController(side, contract, controller, logger);
      if (pricesController == null) {
         return;
      }

      // Every price below comes from this first snapshot; later snapshots feed only the log lines.
      pricesController.sendPending();
      PriceSnapshot theoPriceSnapshot = pricesController.createSnapshot();
      if (theoPriceSnapshot == null) {
         return;
      }

      // Place entry order
      CVSOrder order = placeOrder(side, initialQty, contract,
              side == Side.BUY ? theoPriceSnapshot.getAsk() + contract.getTickSize() * entryTicks : theoPriceSnapshot.getBid() - contract.getTickSize() * entryTicks,
              OrderType.STOP, controller, logger);
      if (order == null) {
         return;
      }

      // Fill partial entry
      CVSOrder partiallyFilledOrder = fillOrder(order, partialFillQty, controller, logger);
      if (partiallyFilledOrder == null) {
         return;
      }

      // Replace entry price
      CVSOrder replacedOrder = replaceOrderPrice(partiallyFilledOrder,
              side == Side.BUY ? theoPriceSnapshot.getAsk() + contract.getTickSize() * replaceTicks : theoPriceSnapshot.getBid() - contract.getTickSize() * replaceTicks,
              controller, logger);
      // Repricing uses the original snapshot, so for a sell with bid 50.00 and tick 0.01 the entry
      // moves from 49.50 (50 ticks) to 49.40 (60 ticks).
      if (replacedOrder == null) {
         return;
      }

      // Reversed descriptor: for a sell the trailing stop is priced from the ask (ask 50.02 + 1.70
      // = 51.72 with a 0.01 tick) and the splits 150 and 170 ticks below the bid; a buy puts the
      // stop at bid - 170 ticks.
      OcoTrailingStopOrSplitExit descriptor
              = createReversedDescriptor(replacedOrder,
                      side == Side.BUY ? theoPriceSnapshot.getBid() - contract.getTickSize() * trailingTicks : theoPriceSnapshot.getAsk() + contract.getTickSize() * trailingTicks,
                      side == Side.BUY ? theoPriceSnapshot.getAsk() + contract.getTickSize() * firstSplitTicks : theoPriceSnapshot.getBid() - contract.getTickSize() * firstSplitTicks,
                      side == Side.BUY ? theoPriceSnapshot.getAsk() + contract.getTickSize() * secondSplitTicks : theoPriceSnapshot.getBid() - contract.getTickSize() * secondSplitTicks,
                      theoPriceSnapshot.getLast());

      if (descriptor == null) {
         return;
      }

      // Attached to replacedOrder, the handle returned by the reprice, not to the original order.
      OrderContingency contingency = attachContingency(
              descriptor,
              replacedOrder,
              controller,
              logger);

      if (contingency == null) {
         return;
      }

      // Verify entry/exit
      if (!verifyEntryAndExit(contingency, attachedEntryQty, attachedEntryFilledQty, attachedExitFilledQty, attachedPlacedQty + attachedStopQty, attachedUnplacedQty, controller, logger)) {
         return;
      }

      // Fill entry order
      if (fillOrder(replacedOrder, orderFillQty, controller, logger) == null) {
         return;
      }

      pause();

      // Verify entry/exit
      if (!verifyEntryAndExit(contingency, afterOrderFillEntryQty, afterOrderFillEntryFilledQty, afterOrderFillExitFilledQty, afterOrderFillPlacedQty + afterOrderFillStopQty, afterOrderFillUnplacedQty, controller, logger)) {
         return;
      }

      // Fetch split profitable exit
      OrderContingency mainSplitExit = fetchMember(
              contingency,
              CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT,
              controller,
              logger);

      if (mainSplitExit == null) {
         return;
      }

      // Get placed order from split profitable exit
      CVSOrder splitOrder = waitForFirstOrder(mainSplitExit, controller, logger);
      // waitForFirstOrder yields one placed split order, and 2 of it are filled; which of the two
      // splits comes first is not checked here.
      if (splitOrder == null) {
         return;
      }

      // Fill profitable split order
      if (fillOrder(splitOrder, profitFillQty, controller, logger) == null) {
         return;
      }

      // Two pauses follow the split fill and the stop fill, where the entry fill got one, giving
      // those fills more time before their checks.
      pause();
      pause();

      // Verify entry/exit
      if (!verifyEntryAndExit(contingency, afterProfitFillEntryQty, afterProfitFillEntryFilledQty, afterProfitFillExitFilledQty, afterProfitFillPlacedQty + afterProfitFillStopQty, afterProfitFillUnplacedQty, controller, logger)) {
         return;
      }

      // Fetch trailing stop exit
      OrderContingency mainTrailingStopExit = fetchMember(
              contingency,
              CVS.contingency.OrderType.TRAILING_STOP_EXIT,
              controller, logger);

      if (mainTrailingStopExit == null) {
         return;
      }

      // Get placed trailing stop order
      CVSOrder trailingStopOrder = waitForFirstOrder(mainTrailingStopExit, controller, logger);
      if (trailingStopOrder == null) {
         return;
      }

      // Fill trailing stop order
      if (fillOrder(trailingStopOrder, stopFillQty, controller, logger) == null) {
         return;
      }

      pause();
      pause();

      // Verify entry/exit
      if (!verifyEntryAndExit(contingency, afterStopFillEntryQty, afterStopFillEntryFilledQty, afterStopFillExitFilledQty, afterStopFillPlacedQty + afterStopFillStopQty, afterStopFillUnplacedQty, controller, logger)) {
         return;
      }

      pause();

      // Market walk: -60, five -1 steps, five +1 steps, then +60, so the net shift is zero and
      // prices end where they started.
      logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " start moving:");
      pricesController.adjustPrices(-replaceTicks);
      pause();
      pause();
      logger.indentIn();
      logger.log("Market moved near entry order level, " + replaceTicks + " ticks. mkt = " + pricesController.createSnapshot().getLast()
              + ". Trailing Order is waiting.");

      // The log text records the trailing behaviour expected at each step; the code checks only
      // quantities, once the walk is over.
      for (int i = 0; i < 5; i++) {
         pricesController.adjustPrices(-1);
         pause();
         pause();

         logger.log("Market moved away 1 tick. mkt = " + pricesController.createSnapshot().getLast() + ". Trailing Order replaced - following the market.");
      }

      for (int i = 0; i < 5; i++) {
         pricesController.adjustPrices(1);
         pause();
         pause();

         logger.log("Market moved closer 1 tick. mkt = " + pricesController.createSnapshot().getLast() + ". Trailing Order is waiting.");
      }

      pause();
      pause();

      pricesController.adjustPrices(replaceTicks);
      pause();
      pause();

      logger.log("Market moved closer " + replaceTicks + " ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Trailing Order is waiting.");
      logger.indentOut();

      logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " stop moving.");

      // Same expectations as after the stop fill: the walk must leave every quantity unchanged.
      pause();
      pause();

      // Verify entry/exit
      if (!verifyEntryAndExit(contingency, afterStopFillEntryQty, afterStopFillEntryFilledQty, afterStopFillExitFilledQty, afterStopFillPlacedQty + afterStopFillStopQty, afterStopFillUnplacedQty, controller, logger)) {
         return;
      }

      // Reached only when every check has passed; an early return skips this and the cancelAll
      // below.
      succeed("passed");

      pricesController.cancelAll();

      pause();
      pause();
   }

}
