/*
 * Runs a multi-stage check that a saved OCO split bracket contingency, reloaded later, reflects
 * quantity changes and partial fills made to its exit orders in the meantime. A sell stop entry
 * gets a bracket attached and is fully filled. Its stop-loss order and two split orders are then
 * fetched from the contingency members, and the contingency is saved to an XML node before the
 * three exits are resized, partly filled and resized again. Loading the node against the filled
 * entry yields a contingency whose totals are verified, whose stop leg is then filled, and whose
 * final status must be COMPLETE_FILLED.
 */
package CVS.lmt.attach;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.xml.XmlNode;

public class StopBracketKScenario extends SplitBracketExitScenario {
   public StopBracketKScenario() {
      super("STOP - K - attach to order, save, cxlr stop/splits qty, partial fill stop/splits, " +
         "cxlr stop/splits qty, load");

      // These steps list the expected quantities after each stage; the matching local values in
      // execute are what is actually checked.
      addStep("Order: Sell 5 @BID - 100 ticks STOP");
      addStep("Attach: OCO Stop Loss @ASK + 120 ticks / Split Profitable Exit @BID - 100 ticks, @BID - 120 ticks");
      addStep("Verify: Buy 5 unplaced");
      addStep("Verify: Buy 0 placed");
      addStep("Verify: Buy 5 STOP");
      addStep("Verify: Entry 0 filled");
      addStep("Verify: Exit 0 filled");

      addStep("Fill order: +5");

      addStep("Verify: Buy 0 unplaced");
      addStep("Verify: Buy 5 placed (3 + 2)");
      addStep("Verify: Buy 5 STOP");
      addStep("Verify: Entry 5 filled");
      addStep("Verify: Exit 0 filled");

      addStep("Save");

      addStep("Replace split 1: Buy 3 @BID + 100");
      addStep("           with: Buy 6 @BID + 100");
      addStep("Replace split 2: Buy 2 @BID + 120");
      addStep("           with: Buy 4 @BID + 120");
      addStep("Replace: Buy 5 @ASK + 120 STOP");
      addStep("   with: Buy 9 @ASK + 120 STOP");

      addStep("Partial fill split 1: +1");
      addStep("Partial fill split 2: +1");
      addStep("Partial fill stop:    +2");

      addStep("Replace split 1: Buy 5 @BID + 100");
      addStep("           with: Buy 4 @BID + 100");
      addStep("Replace split 2: Buy 3 @BID + 120");
      addStep("           with: Buy 2 @BID + 120");
      addStep("Replace: Buy 7 @ASK + 120 STOP");
      addStep("   with: Buy 6 @ASK + 120 STOP");

      addStep("Load");

      addStep("Verify: Buy 0 unplaced");
      addStep("Verify: Buy 4 placed");
      addStep("Verify: Buy 4 STOP");
      addStep("Verify: Entry 5 filled");
      addStep("Verify: Exit 4 filled");

      addStep("Fill stop: +4");

      addStep("Verify: Buy 0 unplaced");
      addStep("Verify: Buy 0 placed");
      addStep("Verify: Buy 0 STOP");
      addStep("Verify: Entry 5 filled");
      addStep("Verify: Exit 8 filled");
      addStep("Status: COMPLETE_FILLED");
   }

   @Override
   protected void execute(ContingencyController controller,
                          TestLogger testLogger) {

      CVSOrder order,
         orderFilled,
         exitStopLossOrder,
         exitSplitOrder1,
         exitSplitOrder2,
         replacedSplitProfitableOrder1,
         replacedSplitProfitableOrder2,
         replacedStopLossOrder,
         splitProfitableOrder1Filled,
         splitProfitableOrder2Filled,
         stopLossOrderFilled,
         exitStopLossOrderFilled
         ;
      OcoSplitBracketExit ocoSplitBracketExit;
      OrderContingency contingency,
                       contingencyLoaded,
                       exitStopLossExitContingency,
                       exitSplitExitContingency,
                       exitLoadedStopLossExitContingency;
      ObjectList exitSplitOrders;
      XmlNode node;
      String contract = "ECL1-";
      Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
      if (primaryContract != null) {
         contract = primaryContract.getName();
      }
      Contract intrument;
      PriceSnapshot prices;

      Side buySell = Side.SELL;
      // These are the resize targets for the exits: first 6, 4 and 9. After fills of 1, 1 and 2,
      // that leaves 5, 3 and 7 open, and the second resize takes them down to 4, 2 and 6.
      int startQty = 5,
         splitProfitQty1 = 3,
         splitProfitQty2 = 2,
         splitProfitQty1Final = 6,
         splitProfitQty2Final = 4,
         stopQtyFinal = 9,
         splitProfitQty1Final2 = 4,
         splitProfitQty2Final2 = 2,
         stopQtyFinal2 = 6;

      int bracketOffset = 100,
         stopOffset = 120,
         profitOffset1 = 100,
         profitOffset2 = 120,
         fillQty = 1,
         fillStopQty = 2,
         fillStopQtyFinal = 4;

      // Stage 1, right after attaching to the unfilled stop entry: nothing is filled and all 5
      // exit lots are unplaced.
      int entryQty1 = 5,
         entryFilledQty1 = 0,
         exitUnplacedQty1 = 5,
         exitSplitQty1 = 0,
         exitStopQty1 = 5,
         exitFilledQty1 = 0;

      // Stage 2, after the entry fills all 5: the exits are placed, and the split and stop
      // quantities are summed to 10 for verifyEntryAndExit.
      int entryQty2 = 5,
         entryFilledQty2 = 5,
         exitUnplacedQty2 = 0,
         exitSplitQty2 = 5,
         exitStopQty2 = 5,
         exitFilledQty2 = 0;

      // Stage 3, after loading: exit filled 4 is the sum of the fills 1 + 1 + 2 made on the live
      // orders after the save.
      int entryQty3 = 5,
         entryFilledQty3 = 5,
         exitUnplacedQty3 = 0,
         exitSplitQty3 = 4,
         exitStopQty3 = 4,
         exitFilledQty3 = 4;

      // Stage 4, after the stop leg fills 4 more: exit filled 8 is 4 + 4, and nothing is left
      // open.
      int entryQty4 = 5,
         entryFilledQty4 = 5,
         exitUnplacedQty4 = 0,
         exitSplitQty4 = 0,
         exitStopQty4 = 0,
         exitFilledQty4 = 8;

      if (loadAccount(controller, testLogger) == null) {
         return;
      } else if ((intrument = loadContract(contract, controller, testLogger)) == null) {
         return;
      } else if ((prices = loadRange(buySell, intrument, controller, testLogger)) == null) {
         return;
      }

      // For a sell, the stop entry sits at bid - 100 ticks, below the market. With the stop at bid
      // + 120 and targets at bid - 100 and bid - 120, the builder yields a stop offset of 220 and
      // target offsets of 0 and 20, whatever the spread.
      if ((order = placeOrder(
         buySell, startQty, intrument,
         buySell == Side.BUY
            ? prices.getDisplayAsk() + intrument.getTickSize() * bracketOffset
            : prices.getDisplayBid() - intrument.getTickSize() * bracketOffset,
         OrderType.STOP, controller, testLogger)) == null) {
         return;
      } else if ((ocoSplitBracketExit = createStandardDescriptor(
         order,
         buySell == Side.BUY
            ? prices.getDisplayAsk() - intrument.getTickSize() * stopOffset
            : prices.getDisplayBid() + intrument.getTickSize() * stopOffset,
         buySell == Side.BUY
            ? prices.getDisplayAsk() + intrument.getTickSize() * profitOffset1
            : prices.getDisplayBid() - intrument.getTickSize() * profitOffset1,
         buySell == Side.BUY
            ? prices.getDisplayAsk() + intrument.getTickSize() * profitOffset2
            : prices.getDisplayBid() - intrument.getTickSize() * profitOffset2
      )) == null) {
         return;
      }

      pause();

      // The bracket is attached to the still-unfilled entry, which is why stage 1 expects all 5
      // exit lots unplaced.
      if ((contingency = attachContingency(ocoSplitBracketExit, order, controller, testLogger)) == null) {
         return;
      }

      pause();

      // The fill passes startQty, so the entry is filled completely. The filled order returned
      // here is the one the saved contingency is later loaded against.
      if (!verifyEntryAndExit(contingency, entryQty1, entryFilledQty1, exitFilledQty1,
         exitSplitQty1 + exitStopQty1, exitUnplacedQty1, controller, testLogger)) {
         return;
      } else if ((orderFilled = fillOrder(order, startQty, controller, testLogger)) == null) {
         return;
      }

      pause();

      // After the stage 2 check, the stop-loss member's first order and the split member's placed
      // orders are fetched; those order objects are the ones resized below.
      if (!verifyEntryAndExit(contingency, entryQty2, entryFilledQty2, exitFilledQty2,
         exitSplitQty2 + exitStopQty2, exitUnplacedQty2, controller, testLogger)) {
         return;
      } else if ((exitStopLossExitContingency = fetchMember(contingency, CVS.contingency.OrderType.STOP_LOSS_EXIT, controller, testLogger)) == null) {
         return;
      } else if ((exitStopLossOrder = waitForFirstOrder(exitStopLossExitContingency, controller, testLogger)) == null) {
         return;
      } else if ((exitSplitExitContingency = fetchMember(contingency, CVS.contingency.OrderType.SPLIT_PROFITABLE_EXIT, controller, testLogger)) == null) {
         return;
      } else if ((exitSplitOrders = waitForPlacedOrders(exitSplitExitContingency, controller, testLogger)) == null) {
         return;
      }

      // split 1 must be the order carrying splitProfitQty1
      exitSplitOrder1 = (CVSOrder) exitSplitOrders.first();
      exitSplitOrder2 = (CVSOrder) exitSplitOrders.get(1);
      // The list order of the two split orders is not relied on. When the first holds
      // splitProfitQty2 and the second splitProfitQty1, they are swapped so that exitSplitOrder1
      // is the 3-lot order; any other quantity pair keeps the list order.
      if (exitSplitOrder1.getQuantity() == splitProfitQty2 && exitSplitOrder2.getQuantity() == splitProfitQty1) {
         exitSplitOrder1 = (CVSOrder) exitSplitOrders.get(1);
         exitSplitOrder2 = (CVSOrder) exitSplitOrders.first();
      }
      // Both orders have already been taken out, so the list is released before going on.
      exitSplitOrders.release();

      // Saving here captures the contingency before any exit is resized or filled; the load at the
      // end starts from this node.
      if ((node = saveContingency(contingency, controller, testLogger)) == null) {
         return;
      }

      pause();

      // Each replace result is kept because the following fill acts on the replaced order, and
      // each fill result in turn is what the second resize acts on.
      if ((replacedSplitProfitableOrder1 = replaceOrderQty(exitSplitOrder1, splitProfitQty1Final, controller, testLogger)) == null) {
         return;
      }

      pause();

      if ((replacedSplitProfitableOrder2 = replaceOrderQty(exitSplitOrder2, splitProfitQty2Final, controller, testLogger)) == null) {
         return;
      }

      pause();

      if ((replacedStopLossOrder = replaceOrderQty(exitStopLossOrder, stopQtyFinal, controller, testLogger)) == null) {
         return;
      }

      pause();

      if ((splitProfitableOrder1Filled = fillOrder(replacedSplitProfitableOrder1, fillQty, controller, testLogger)) == null) {
         return;
      }

      pause();

      if ((splitProfitableOrder2Filled = fillOrder(replacedSplitProfitableOrder2, fillQty, controller, testLogger)) == null) {
         return;
      }

      pause();

      if ((stopLossOrderFilled = fillOrder(replacedStopLossOrder, fillStopQty, controller, testLogger)) == null) {
         return;
      }

      pause();

      // The second round of resizes lowers the open quantity of each partly filled exit; their
      // results are not needed afterwards.
      if (replaceOrderQty(splitProfitableOrder1Filled, splitProfitQty1Final2, controller, testLogger) == null) {
         return;
      }

      pause();

      if (replaceOrderQty(splitProfitableOrder2Filled, splitProfitQty2Final2, controller, testLogger) == null) {
         return;
      }

      pause();

      if (replaceOrderQty(stopLossOrderFilled, stopQtyFinal2, controller, testLogger) == null) {
         return;
      }

      pause();

      // The contingency is rebuilt from the node saved earlier and bound to the filled entry, so
      // its verified totals show whether the later exit changes were picked up.
      if ((contingencyLoaded = loadContingencyForOrder(node, orderFilled, controller, testLogger)) == null) {
         return;
      }

      // After the load, the stop-loss order is fetched again through the loaded contingency and
      // filled with 4 lots, which matches the stop quantity of 4 expected open here.
      if (!verifyEntryAndExit(contingencyLoaded, entryQty3, entryFilledQty3, exitFilledQty3,
         exitSplitQty3 + exitStopQty3, exitUnplacedQty3, controller, testLogger)) {
         return;
      } else if ((exitLoadedStopLossExitContingency = fetchMember(contingencyLoaded, CVS.contingency.OrderType.STOP_LOSS_EXIT, controller, testLogger)) == null) {
         return;
      } else if ((exitStopLossOrderFilled = waitForFirstOrder(exitLoadedStopLossExitContingency, controller, testLogger)) == null) {
         return;
      }
      else if (fillOrder(exitStopLossOrderFilled, fillStopQtyFinal, controller, testLogger) == null) {
         return;
      }

      pause();

      // The final check requires 8 exit lots filled, none open, and the loaded contingency in
      // COMPLETE_FILLED.
      if (!verifyEntryAndExit(contingencyLoaded, entryQty4, entryFilledQty4, exitFilledQty4,
         exitSplitQty4 + exitStopQty4, exitUnplacedQty4, controller, testLogger)) {
         return;
      } else if (!verifyStatus(contingencyLoaded, OrderState2.COMPLETE_FILLED, controller, testLogger)) {
         return;
      }

      succeed("passed");
   }
}
