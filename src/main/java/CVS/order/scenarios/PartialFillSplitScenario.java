/*
 * Runs one end-to-end check of an OCO trailing-stop plus split-profitable exit contingency
 * attached to a sell stop entry, using base class helpers for every action and check. execute
 * places the entry, attaches the exit descriptor and fills the entry. It then walks the simulated
 * market down and back and saves the contingency to XML. Next it raises, partly fills and lowers
 * the split and stop orders, and finally loads the saved XML onto the filled entry. A null or
 * false result from any step ends execute at once, and the expected quantities are local constants
 * compared by verifyEntryAndExit at four points.
 */
package CVS.order.scenarios;

import CVS.contingency.OrderState2;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoTrailingStopOrSplitExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.PricesController;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.xml.XmlNode;

/**
 * Scenario: place Sell 5 STOP, attach OCO Trailing Stop + Split Profitable Exit, fill entry,
 * move the market, save the contingency, raise split/stop quantities, partially fill them,
 * lower the quantities again, load the saved contingency, fill the stop and verify it is complete.
 */
public class PartialFillSplitScenario extends OcoExitDescriptorBase {

   /**
    * Hands the scenario title to the base class and appends one line per planned action and
    * expected check; execute never reads these lines, so they are descriptive text only.
    */
   public PartialFillSplitScenario() {
      super("STOP - J - attach to order, move market, save, cxlr stop/split qty, partial fill stop/split, cxlr stop/split qty, load");
      appendLog("Order: Sell 5 @BID + 100 ticks STOP");
      appendLog("Attach: OCO Trailing Stop @ASK + 120 ticks / Split Profitable Exit @BID - 100 ticks, @BID - 120 ticks");
      appendLog("Verify: Entry 0 filled");
      appendLog("Verify: Buy 5 unplaced");
      appendLog("Verify: Buy 0 placed");
      appendLog("Verify: Buy 5 STOP");
      appendLog("Verify: Exit 0 filled");
      appendLog("Fill order: +5");
      appendLog("Verify: Entry 5 filled");
      appendLog("Verify: Buy 0 unplaced");
      appendLog("Verify: Buy 5 placed (3 + 2)");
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
      appendLog("Verify: Buy 0 unplaced");
      appendLog("Verify: Buy 4 placed");
      appendLog("Verify: Buy 5 STOP");
      appendLog("Verify: Exit 3 filled");
      appendLog("Fill stop: +5");
      appendLog("Verify: Entry 5 filled");
      appendLog("Verify: Buy 0 unplaced");
      appendLog("Verify: Buy 0 placed");
      appendLog("Verify: Buy 0 STOP");
      appendLog("Verify: Exit 8 filled");
      appendLog("Status: COMPLETE_FILLED");
   }

   /**
    * The order of steps matters: the contingency is saved after the entry fill and market walk but
    * before any replace, so the live orders change and take partial fills after the saved node was
    * taken and before it is loaded back.
    */
   @Override
   protected void execute(ContingencyController controller, TestLogger logger) {
      // Fallback contract name, used only when the registry has no primary contract.
      String contractName = "ECL1-";
      Contract defaultContract = OrderSlotRegistry.getInstance().getPrimary();
      if (defaultContract != null) {
         contractName = defaultContract.getName();
      }
      // The sell side selects the bid-based branch of every price expression below.
      Side side = Side.SELL;
      int initialQty = 5;
      int firstSplitQty = 3;
      int secondSplitQty = 2;
      int increasedSplitQty = 6;
      int increasedStopQty = 9;
      int reducedSplitQty = 4;
      int reducedStopQty = 6;
      int entryTicks = 100;
      int firstSplitTicks = 100;
      int secondSplitTicks = 120;
      int trailingTicks = 120;
      int splitPartialFillQty = 1;
      int stopPartialFillQty = 2;
      int stopFillQty = 5;
      // Expected values come in six-value groups fed to verifyEntryAndExit, which takes placed and
      // stop summed into one argument, e.g. 0 + 5 = 5 after attach and 5 + 5 = 10 after the entry
      // fill.
      int attachedEntryQty = 5;
      int attachedEntryFilledQty = 0;
      int attachedUnplacedQty = 5;
      int attachedPlacedQty = 0;
      int attachedStopQty = 5;
      int attachedExitFilledQty = 0;
      int afterFillEntryQty = 5;
      int afterFillEntryFilledQty = 5;
      int afterFillUnplacedQty = 0;
      int afterFillPlacedQty = 5;
      int afterFillStopQty = 5;
      int afterFillExitFilledQty = 0;
      int afterLoadEntryQty = 5;
      int afterLoadEntryFilledQty = 5;
      int afterLoadUnplacedQty = 0;
      int afterLoadPlacedQty = 4;
      int afterLoadStopQty = 5;
      // 3 is the 1 split fill plus the 2 stop fills made before the load.
      int afterLoadExitFilledQty = 3;
      int afterStopFillEntryQty = 5;
      int afterStopFillEntryFilledQty = 5;
      int afterStopFillUnplacedQty = 0;
      int afterStopFillPlacedQty = 0;
      int afterStopFillStopQty = 0;
      // 8 is those 3 plus the final 5-lot stop fill.
      int afterStopFillExitFilledQty = 8;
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

      // sendPending is called before the only snapshot whose bid, ask and last set every price in
      // this run; later snapshots serve only the log lines.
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

      // With bid 50.00 and tick 0.01, the sell entry above sits at 49.00, the trailing stop at
      // 51.20 and the splits at 49.00 and 48.80; the BUY branches work from the ask instead, with
      // the trailing stop below it.
      OcoTrailingStopOrSplitExit descriptor
              = createStandardDescriptor(order,
                      side == Side.BUY ? theoPriceSnapshot.getAsk() - contract.getTickSize() * trailingTicks : theoPriceSnapshot.getBid() + contract.getTickSize() * trailingTicks,
                      side == Side.BUY ? theoPriceSnapshot.getAsk() + contract.getTickSize() * firstSplitTicks : theoPriceSnapshot.getBid() - contract.getTickSize() * firstSplitTicks,
                      side == Side.BUY ? theoPriceSnapshot.getAsk() + contract.getTickSize() * secondSplitTicks : theoPriceSnapshot.getBid() - contract.getTickSize() * secondSplitTicks,
                      theoPriceSnapshot.getLast());

      if (descriptor == null) {
         return;
      }

      pause();

      OrderContingency contingency = attachContingency(
              descriptor,
              order,
              controller,
              logger);

      if (contingency == null) {
         return;
      }

      pause();

      // Verify entry/exit
      if (!verifyEntryAndExit(contingency, attachedEntryQty, attachedEntryFilledQty, attachedExitFilledQty, attachedPlacedQty + attachedStopQty, attachedUnplacedQty, controller, logger)) {
         return;
      }

      // Fill entry order
      CVSOrder orderX = fillOrder(order, initialQty, controller, logger);
      // orderX is the handle returned by the entry fill; it, not order, is what the saved
      // contingency is loaded onto later.
      if (orderX == null) {
         return;
      }

      pause();

      // Verify entry/exit
      if (!verifyEntryAndExit(contingency, afterFillEntryQty, afterFillEntryFilledQty, afterFillExitFilledQty, afterFillPlacedQty + afterFillStopQty, afterFillUnplacedQty, controller, logger)) {
         return;
      }

      // Move market
      logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " start moving:");
      // Shifts prices by -100 toward the entry level; the two -2 and two +2 steps that follow
      // cancel out, so the net offset ends at -100.
      pricesController.adjustPrices(-entryTicks);
      pause();
      pause();
      logger.indentIn();
      logger.log("Market moved near entry order level, " + entryTicks + " ticks. mkt = " + pricesController.createSnapshot().getLast()
              + ". Trailing Order is waiting.");

      // The log text records the trailing behaviour expected on each step; nothing here checks it,
      // and the next quantity check comes only after the load.
      for (int i = 0; i < 2; i++) {
         pricesController.adjustPrices(-2);
         pause();
         pause();

         logger.log("Market moved away 2 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order replaced - following the market.");
      }

      for (int i = 0; i < 2; i++) {
         pricesController.adjustPrices(2);
         pause();
         pause();
         logger.log("Market moved closer 2 ticks. mkt = " + pricesController.createSnapshot().getLast() + ". Order is waiting.");
      }

      logger.indentOut();

      logger.log("Market: mkt = " + pricesController.createSnapshot().getLast() + " stop moving.");

      pause();

      // Fetch trailing stop exit from contingency
      OrderContingency mainTrailingStopExit = fetchMember(
              contingency,
              CVS.contingency.OrderType.TRAILING_STOP_EXIT,
              controller, logger);

      if (mainTrailingStopExit == null) {
         return;
      }

      // Get placed main trailing stop exit order
      CVSOrder trailingStopOrder = waitForFirstOrder(mainTrailingStopExit, controller, logger);
      if (trailingStopOrder == null) {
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

      // Get placed split profitable exit orders
      ObjectList orders1 = waitForPlacedOrders(mainSplitExit, controller, logger);
      if (orders1 == null) {
         return;
      }

      // Both split orders are read and then compared by quantity, because the code does not assume
      // which one the list puts first.
      CVSOrder splitProfitableOrder1 = (CVSOrder) orders1.get(0);
      CVSOrder splitProfitableOrder2 = (CVSOrder) orders1.get(1);

      // Only when the list holds the 2-lot first and the 3-lot second is split 1 taken from index
      // 1; any other combination leaves index 0 as split 1.
      if (splitProfitableOrder1.getTotalQty() == secondSplitQty && splitProfitableOrder2.getTotalQty() == firstSplitQty) {
         // change orders so that the first one is split 1
         splitProfitableOrder1 = (CVSOrder) orders1.get(1);
         CVSOrder splitProfitableOrder3 = (CVSOrder) orders1.get(0);
      }

      // Released only after the needed orders have been taken out; those CVSOrder references stay
      // in use below.
      orders1.release();

      // Saved before any replace or partial fill, so the later load starts from this node while
      // the live orders have moved on.
      XmlNode loadContingencyNode = saveContingency(contingency, controller, logger);
      if (loadContingencyNode == null) {
         return;
      }

      pause();

      // Raise split 1 quantity
      CVSOrder replacedSplitOrder = replaceOrderQty(splitProfitableOrder1, increasedSplitQty, controller, logger);
      // From here each step acts on the order returned by the step before it (replaced, then
      // filled), not on the handle read from the contingency.
      if (replacedSplitOrder == null) {
         return;
      }

      pause();

      // Raise main stop quantity
      CVSOrder newStopOrder = replaceOrderQty(trailingStopOrder, increasedStopQty, controller, logger);
      if (newStopOrder == null) {
         return;
      }

      pause();

      // Partial fill split 1
      CVSOrder filledSplitOrder = fillOrder(replacedSplitOrder, splitPartialFillQty, controller, logger);
      if (filledSplitOrder == null) {
         return;
      }

      // Split 1 went from 3 to 6 with 1 filled, leaving 5 open; the stop went from 5 to 9 with 2
      // filled, leaving 7, which matches the log's Buy 5 and Buy 7 lines.
      pause();

      // Partial fill stop
      CVSOrder filledStopOrder = fillOrder(newStopOrder, stopPartialFillQty, controller, logger);
      if (filledStopOrder == null) {
         return;
      }

      pause();

      // Lower split 1 quantity
      if (replaceOrderQty(filledSplitOrder, reducedSplitQty, controller, logger) == null) {
         // Lowered to 4, below the 5 still open on split 1; the stop is next lowered to 6, below
         // its 7 open.
         return;
      }

      pause();

      // Lower stop quantity
      if (replaceOrderQty(filledStopOrder, reducedStopQty, controller, logger) == null) {
         return;
      }

      pause();

      // Load saved contingency
      OrderContingency pendingDetachContingency = loadContingencyForOrder(loadContingencyNode, orderX, controller, logger);
      // The saved node is loaded onto orderX, the filled entry; the returned contingency, not the
      // original, is used by every check from here on.
      if (pendingDetachContingency == null) {
         return;
      }

      // The post-load check expects 4 placed and 5 stop (summed argument 9) and 3 exit filled, so
      // the loaded contingency has to reflect the fills made after the save.
      pause();

      // Verify contingency
      if (!verifyEntryAndExit(pendingDetachContingency, afterLoadEntryQty, afterLoadEntryFilledQty, afterLoadExitFilledQty, afterLoadPlacedQty + afterLoadStopQty, afterLoadUnplacedQty, controller, logger)) {
         return;
      }

      // Fetch stop exit
      OrderContingency mainStopExit = fetchMember(
              pendingDetachContingency,
              CVS.contingency.OrderType.TRAILING_STOP_EXIT,
              controller, logger);

      if (mainStopExit == null) {
         return;
      }

      // Get placed main stop exit order
      CVSOrder stopOrder = waitForFirstOrder(mainStopExit, controller, logger);
      // The stop order is fetched again from the loaded contingency instead of reusing
      // filledStopOrder.
      if (stopOrder == null) {
         return;
      }

      // Fill stop order
      if (fillOrder(stopOrder, stopFillQty, controller, logger) == null) {
         // Filling 5 should close the exit: the next check expects zero placed, stop and unplaced
         // with 8 exit filled, and then COMPLETE_FILLED status.
         return;
      }

      pause();

      // Verify contingency
      if (!verifyEntryAndExit(pendingDetachContingency, afterStopFillEntryQty, afterStopFillEntryFilledQty, afterStopFillExitFilledQty, afterStopFillPlacedQty + afterStopFillStopQty, afterStopFillUnplacedQty, controller, logger)) {
         return;
      }

      if (!verifyStatus(pendingDetachContingency, OrderState2.COMPLETE_FILLED, controller, logger)) {
         return;
      }

      // Reached only when every check has passed; an early return skips this and the cancelAll
      // below.
      succeed("passed");

      pause();

      pricesController.cancelAll();

      pause();
   }

}
