/*
 * Checks which exit orders of an OCO split bracket are flagged manual and which are automated. A
 * sell stop entry is placed, filled by 2, repriced, and given a bracket. The working paper-mode
 * orders for the contract are then scanned: every order the contingency marks as EXIT must be
 * manual, and the first and last such order IDs are remembered. After the entry is filled by its
 * remaining 18 lots, a second scan requires every EXIT order whose ID was not remembered to be
 * automated.
 */
package CVS.lmt.attach;

import CVS.orderentry.OrderEntryAPI;
import CVS.contingency.ContingencyRole;
import CVS.contingency.OrderContingency;
import CVS.order.algo.OcoSplitBracketExit;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TradingMode;

public class StopBracketLScenario extends SplitBracketExitScenario {
   public StopBracketLScenario() {
      super("STOP - L - Manual/Automatic orders verification");

      addStep("Order: Sell 20 @BID - 50 ticks STOP");
      addStep("Fill: +2");
      addStep("Replace: @BID - 60 ticks");
      addStep("Attach: Stop Loss @Ask + 120 ticks, Split Profitable @BID - 100 ticks, @BID - 120 ticks");
      addStep("Verify: Buy 18 placed (6 + 12)");
      addStep("Verify: Buy 18 STOP unplaced");
      addStep("Verify: Entry 0 filled");
      addStep("Verify: Exit 0 filled");
      addStep("Verify if 2 orders are manual: isManual = true");
      addStep("Fill Order: +18");
      addStep("Verify: Buy 18 placed (6 + 12)");
      addStep("Verify: Buy 0 STOP unplaced");
      addStep("Verify: Buy 18 STOP placed");
      addStep("Verify: Entry 18 filled");
      addStep("Verify: Exit 0 filled");
      addStep("Verify if the order is automated: isAutomated = true");
   }

   @Override
   protected void execute(ContingencyController controller,
                          TestLogger testLogger) {

      CVSOrder order,
               contractOrder,
         orderFilled
         ;
      OcoSplitBracketExit ocoSplitBracketExit;
      OrderContingency contingency;
      String contract = "ECL1-";
      AccountDescription account;
      Contract primaryContract = OrderSlotRegistry.getInstance().getPrimary();
      if (primaryContract != null) {
         contract = primaryContract.getName();
      }
      Contract intrument;
      PriceSnapshot prices;
      Side buySell = Side.SELL;
      // entryQty1 is 20 - 2 = 18. Before the second fill, exitQty1 is passed directly as the exit
      // total; afterwards the split and stop quantities are summed to 36.
      int startQty = 20,
         fillQty1 = 2,
         fillQty = 18,
         bracketOffset = 50,
         newBracketPrice = 60,
         stopOffset = 120,
         profitPrice1 = 100,
         profitPrice2 = 120,
         entryQty1 = 18,
         entryFilledQty1 = 0,
         exitFilledQty1 = 0,
         exitQty1 = 18,
         exitUnplacedQty1 = 18,
         entryQty2 = 18,
         entryFilledQty2 = 18,
         exitFilledQty2 = 0,
         exitSplitQty2 = 18,
         exitStopQty2 = 18,
         exitUnplacedQty2 = 0;

      // The account is kept because both order scans below query working orders by account.
      if ((account = loadAccount(controller, testLogger)) == null) {
         return;
      } else if ((intrument = loadContract(contract, controller, testLogger)) == null) {
         return;
      } else if ((prices = loadRange(buySell, intrument, controller, testLogger)) == null) {
         return;
      } else if ((order = placeOrder(
         buySell, startQty, intrument,
         buySell == Side.BUY
            ? prices.getDisplayAsk() + intrument.getTickSize() * bracketOffset
            : prices.getDisplayBid() - intrument.getTickSize() * bracketOffset,
         OrderType.STOP, controller, testLogger)) == null) {
         return;
      } else if ((orderFilled = fillOrder(order, fillQty1, controller, testLogger)) == null) {
         return;
      } else if ((contractOrder = replaceOrderPrice(
         orderFilled,
         buySell == Side.BUY
            ? prices.getDisplayAsk() +
            intrument.getTickSize() * newBracketPrice
            : prices.getDisplayBid() -
            intrument.getTickSize() * newBracketPrice,
         controller, testLogger)) == null) {
         return;
      }

      // For a sell, the entry now sits at bid - 60 ticks, the stop at ask + 120 ticks, and the
      // targets at bid - 100 and bid - 120 ticks. The builder gives target offsets of 40 and 60
      // and, with a one-tick spread, a stop offset of 181.
      if ((ocoSplitBracketExit = createStandardDescriptor(
              contractOrder,
              buySell == Side.BUY
                 ? prices.getDisplayBid() -
                 intrument.getTickSize() * stopOffset
                 : prices.getDisplayAsk() +
                 intrument.getTickSize() * stopOffset,
              buySell == Side.BUY
                 ? prices.getDisplayAsk() +
                 intrument.getTickSize() * profitPrice1
                 : prices.getDisplayBid() -
                 intrument.getTickSize() * profitPrice1,
              buySell == Side.BUY
                 ? prices.getDisplayAsk() +
                 intrument.getTickSize() * profitPrice2
                 : prices.getDisplayBid() -
                 intrument.getTickSize() * profitPrice2)) == null) {
         return;
      } else if ((contingency = attachContingency(ocoSplitBracketExit, contractOrder, controller, testLogger)) == null) {
         return;
      } else if (!verifyEntryAndExit(contingency, entryQty1, entryFilledQty1, exitFilledQty1, exitQty1,
         exitUnplacedQty1, controller, testLogger)) {
         return;
      }

      pause();

      // remember the exit orders present before the entry is filled
      String firstExitOrderId = null;
      String secondExitOrderId = null;
      // Only PAPER-mode working orders for this account and contract are scanned, and a null list
      // or a null element ends the run without success.
      ObjectListView orders = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account, TradingMode.PAPER, intrument);
      if (orders == null) {
         return;
      }
      for (CVSOrder exitOrder : (Iterable<CVSOrder>) orders) {
         if (exitOrder == null) {
            return;
         }
         // Only orders the contingency classes as EXIT are checked. The first ID is kept, and each
         // later exit overwrites secondExitOrderId, so when there are more than two only the last
         // is remembered.
         if (contingency.orderRelation(exitOrder) == ContingencyRole.EXIT) {
            if (firstExitOrderId != null) {
               secondExitOrderId = exitOrder.getOrderId();
            } else {
               firstExitOrderId = exitOrder.getOrderId();
            }
            // Exit orders already working before the entry fill must be manual.
            if (!verifyManual(exitOrder, testLogger)) {
               return;
            }
         }
      }

      pause();
      pause();

      // Fills the repriced entry's remaining 18 lots; the contingency was attached to this
      // repriced order.
      if (fillOrder(contractOrder, fillQty, controller, testLogger) == null) {
         return;
      }

      pause();

      if (!verifyEntryAndExit(contingency, entryQty2, entryFilledQty2, exitFilledQty2,
         exitSplitQty2 + exitStopQty2, exitUnplacedQty2, controller, testLogger)) {
         return;
      }

      pause();

      // exit orders created after the fill must be automated
      ObjectListView ordersAfterFill = OrderEntryAPI.getInstance().getWorkingOrdersForContract(account, TradingMode.PAPER, intrument);
      if (ordersAfterFill == null) {
         return;
      }
      // An order is checked for automation only when its ID differs from both remembered IDs and
      // it is an EXIT; otherwise the && chain skips verifyAutomated. If no exits were remembered,
      // both IDs are null, equals returns false, and every exit order is checked.
      for (CVSOrder exitOrder : (Iterable<CVSOrder>) ordersAfterFill) {
         if (exitOrder == null) {
            return;
         }
         if (!exitOrder.getOrderId().equals(firstExitOrderId)
            && !exitOrder.getOrderId().equals(secondExitOrderId)
            && contingency.orderRelation(exitOrder) == ContingencyRole.EXIT
            && !verifyAutomated(exitOrder, testLogger)) {
            return;
         }
      }

      // Reached only after both scans and all verifications passed.
      succeed("passed");
   }
}
