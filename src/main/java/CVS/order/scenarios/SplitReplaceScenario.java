/*
 * Checks that a saved OCO trailing-stop and split-profitable exit contingency reports complete
 * when loaded onto its filled sell stop entry, after its live split orders were replaced and
 * filled in between. execute places and fills the entry, walks the market down and back, and saves
 * the contingency to XML. It then changes the quantity or price of split 2, the stop and split 1,
 * and fills both splits. The saved node is loaded onto the filled entry, and the loaded
 * contingency is checked for quantities and COMPLETE_FILLED status. Any null or false step result
 * ends the run.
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
 * move the market, save the contingency, replace split/stop quantities and prices,
 * fill the splits, load the saved contingency and verify it is complete.
 */
public class SplitReplaceScenario extends OcoExitDescriptorBase {

   /**
    * Hands the scenario title to the base class and appends one line per planned action and
    * expected check; execute never reads these lines.
    */
   public SplitReplaceScenario() {
      super("STOP - I - attach to order, move market, save, cxlr stop/split qty and price, then fill splits, load");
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
      appendLog("Replace split 2: Buy 2 @ASK + 120");
      appendLog("           with: Buy 1 @ASK + 120");
      appendLog("Replace: Buy 5 @ASK + 120 STOP");
      appendLog("   with: Buy 3 @ASK + 120 STOP");
      appendLog("Replace split 1: Buy 3 @BID + 100");
      appendLog("           with: Buy 3 @BID + 95");
      appendLog("Replace: Buy 3 @ASK + 120 STOP");
      appendLog("   with: Buy 3 @ASK + 115 STOP");
      appendLog("Fill split 1: +3");
      appendLog("Fill split 2: +1");
      appendLog("Load");
      appendLog("Verify: Entry 5 filled");
      appendLog("Verify: Buy 0 unplaced");
      appendLog("Verify: Buy 0 placed");
      appendLog("Verify: Buy 0 STOP");
      appendLog("Verify: Exit 4 filled");
      appendLog("Status: COMPLETE_FILLED");
   }

   /**
    * No fill is made on the stop here; the run expects the two split fills alone to leave the
    * loaded contingency complete.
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
      int initialQty = 5;
      int firstSplitQty = 3;
      int secondSplitQty = 2;
      // Split 2 shrinks from 2 to 1 and the stop from 5 to 3; with split 1 left at 3, the two
      // split fills total 3 + 1 = 4, the exit filled expected after load.
      int replacedSecondSplitQty = 1;
      int replacedStopQty = 3;
      int entryTicks = 100;
      int firstSplitTicks = 100;
      int secondSplitTicks = 120;
      int trailingTicks = 120;
      // Replacement offsets: split 1 moves from 100 to 95 ticks below the bid and the stop from
      // 120 to 115 ticks above it, both closer to the bid than before.
      int replacedFirstSplitTicks = 95;
      int replacedStopTicks = 115;
      int firstSplitFillQty = 3;
      int secondSplitFillQty = 1;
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
      // After load nothing is expected placed, stop or unplaced, so the summed argument is 0 + 0 =
      // 0.
      int afterLoadPlacedQty = 0;
      int afterLoadStopQty = 0;
      int afterLoadExitFilledQty = 4;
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

      // With bid 50.00 and tick 0.01, the sell entry sits at 49.00, the trailing stop at 51.20 and
      // the splits at 49.00 and 48.80; the BUY branches work from the ask, with the stop below it.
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
      // cancel out, leaving a net offset of -100.
      pricesController.adjustPrices(-entryTicks);
      pause();
      pause();
      logger.indentIn();
      logger.log("Market moved near entry order level, " + entryTicks + " ticks. mkt = " + pricesController.createSnapshot().getLast()
              + ". Trailing Order is waiting.");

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

      // Only when the list holds the 2-lot first and the 3-lot second are both references swapped;
      // any other combination keeps index 0 as split 1 and index 1 as split 2.
      if (splitProfitableOrder1.getTotalQty() == secondSplitQty && splitProfitableOrder2.getTotalQty() == firstSplitQty) {
         // change orders so that the first one is split 1
         splitProfitableOrder1 = (CVSOrder) orders1.get(1);
         splitProfitableOrder2 = (CVSOrder) orders1.get(0);
      }

      // Released only after both orders have been taken out; those CVSOrder references stay in use
      // below.
      orders1.release();

      // Saved before any replace, so the later load starts from this node while the live orders
      // have been changed and filled.
      XmlNode loadContingencyNode = saveContingency(contingency, controller, logger);
      if (loadContingencyNode == null) {
         return;
      }

      pause();

      // Replace split 2 quantity
      CVSOrder replacedSplitOrder = replaceOrderQty(splitProfitableOrder2, replacedSecondSplitQty, controller, logger);
      // Steps chain on returned handles: the stop price change acts on newStopOrder from the
      // quantity replace, and the fills act on replacedSplitOrder and priceChangedOrder.
      if (replacedSplitOrder == null) {
         return;
      }

      pause();

      // Replace main stop quantity
      CVSOrder newStopOrder = replaceOrderQty(trailingStopOrder, replacedStopQty, controller, logger);
      if (newStopOrder == null) {
         return;
      }

      pause();

      // Replace split 1 price
      CVSOrder priceChangedOrder = replaceOrderPrice(splitProfitableOrder1,
              side == Side.BUY ? theoPriceSnapshot.getAsk() + contract.getTickSize() * replacedFirstSplitTicks : theoPriceSnapshot.getBid() - contract.getTickSize() * replacedFirstSplitTicks,
              controller, logger);
      // With bid 50.00 and tick 0.01, split 1 moves from 49.00 to 49.05, and the stop below moves
      // from 51.20 to 51.15.
      if (priceChangedOrder == null) {
         return;
      }

      pause();

      // Replace stop order price
      if (replaceOrderPrice(newStopOrder,
              side == Side.BUY ? theoPriceSnapshot.getAsk() - contract.getTickSize() * replacedStopTicks : theoPriceSnapshot.getBid() + contract.getTickSize() * replacedStopTicks,
              controller, logger) == null) {
         return;
      }

      pause();

      // Fill split 2
      if (fillOrder(replacedSplitOrder, secondSplitFillQty, controller, logger) == null) {
         // Split 2 is filled before split 1; together they fill 4 against the 5-lot entry.
         return;
      }

      pause();

      // Fill split 1
      if (fillOrder(priceChangedOrder, firstSplitFillQty, controller, logger) == null) {
         return;
      }

      pause();

      // Load saved contingency
      OrderContingency pendingDetachContingency = loadContingencyForOrder(loadContingencyNode, orderX, controller, logger);
      // The saved node is loaded onto orderX, the filled entry; the returned contingency is used
      // by both checks that follow.
      if (pendingDetachContingency == null) {
         return;
      }

      pause();

      // Verify contingency
      if (!verifyEntryAndExit(pendingDetachContingency, afterLoadEntryQty, afterLoadEntryFilledQty, afterLoadExitFilledQty, afterLoadPlacedQty + afterLoadStopQty, afterLoadUnplacedQty, controller, logger)) {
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
