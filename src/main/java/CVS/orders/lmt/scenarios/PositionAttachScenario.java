/*
 * Opens and fully fills a 3-lot sell order, builds a stop-loss descriptor from the price snapshot,
 * and attaches it to the first filled order found for that entry. It then alternates quantity and
 * price replacements on the attached exit order, checking entry and exit counts after each one.
 * Finally it fills the placed exit and expects the contingency status COMPLETE_FILLED. The
 * constructor only records the expected steps as log text, and execute does the work. Any helper
 * that returns null or false makes execute return before succeed is reached.
 */
package CVS.orders.lmt.scenarios;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.StopLossExitDescriptor;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.order.Side;

public class PositionAttachScenario extends StopLossScenario
{
   public PositionAttachScenario()
   {
      super("POS - D - attach to position, replace the placed order's qty and price, then fill placed");
      
      appendLog("Position: Sold 3 @ASK + 100 ticks");
      appendLog("Attach: Buy 3 STOP @ASK + 120 ticks");
      
      appendLog("Verify: Buy 3 STOP");
      appendLog("Verify: Entry 0 / 3 filled");
      appendLog("Verify: Exit 0 / 3 filled");
      
      appendLog("Replace: Buy 3 STOP @ASK + 120");
      appendLog("   with: Buy 2 STOP @ASK + 120");

      appendLog("Verify: Buy 2 STOP");
      appendLog("Verify: Entry 0 / 3 filled");
      appendLog("Verify: Exit 0 / 2 filled");

      appendLog("Replace: Buy 2 STOP @ASK + 120");
      appendLog("   with: Buy 2 STOP @ASK + 115");

      appendLog("Verify: Buy 2 STOP");
      appendLog("Verify: Entry 0 / 3 filled");
      appendLog("Verify: Exit 0 / 2 filled");

      appendLog("Replace: Buy 2 STOP @ASK + 115");
      appendLog("   with: Buy 1 STOP @ASK + 115");

      appendLog("Verify: Buy 1 STOP");
      appendLog("Verify: Entry 0 / 3 filled");
      appendLog("Verify: Exit 0 / 1 filled");

      appendLog("Replace: Buy 1 STOP @ASK + 115");
      appendLog("   with: Buy 1 STOP @ASK + 110");

      appendLog("Verify: Buy 1 STOP");
      appendLog("Verify: Entry 0 / 3 filled");
      appendLog("Verify: Exit 0 / 1 filled");

      appendLog("Fill Placed: +1");

      appendLog("Verify: Buy 1 STOP");
      appendLog("Verify: Entry 0 / 3 filled");
      appendLog("Verify: Exit 1 / 1 filled");
      appendLog("Status: COMPLETE_FILLED");
   }
   
   /**
    * Steps must run in this order because each one uses what the previous step produced. The
    * filled entry feeds the stop descriptor and the position lookup, the attached contingency
    * feeds every verify, and each replaced order feeds the next replace.
    */
   @Override
   protected void execute(ContingencyController controller, TestLogger logger)
   {
      //=============================== SETUP ===============================
      //
      // basic
      String    sContractName = "ECL1-";
      // prefer the currently selected contract
      Contract  selected      = OrderSlotRegistry.getInstance().getPrimary();
      // The fallback contract name is used only when the registry has no primary contract.
      if (selected != null)
         sContractName = selected.getName();
      Side      side          = Side.SELL;
      int       qty           = 3;
      // entry
      int       nEntryTicksFromOpposite = 100;
      // stop loss
      int       nStopTicksFromOpposite = 120;
      // The edits step the exit quantity down from 3 to 2 to 1, while the entry total stays 3 in
      // every check below.
      int       nEditedAttachQty = 2;
      int       nEditedTicksFromOpposite = 95;
      int       nFinalAttachQty = 1;
      int       nFinalTicksFromOpposite = 80;
      int       nFillPlacedExitQty = 1;
      // entry filled
      int       nEntry1Filled = 0;
      int       nEntry1Total = 3;
      int       nAttach1Total = 3;
      int       nAttach1Filled = 0;
      int       nEntry2Filled = 0;
      int       nEntry2Total = 3;
      // Each expected exit total is taken from the matching edited quantity, so changing
      // nEditedAttachQty or nFinalAttachQty also changes the checks that follow that replace.
      int       nAttach2Total = nEditedAttachQty;
      int       nAttach2Filled = 0;
      int       nEntry3Filled = 0;
      int       nEntry3Total = 3;
      int       nAttach3Total = nEditedAttachQty;
      int       nAttach3Filled = 0;
      int       nEntry4Filled = 0;
      int       nEntry4Total = 3;
      int       nAttach4Total = nFinalAttachQty;
      int       nAttach4Filled = 0;
      int       nEntry5Filled = 0;
      int       nEntry5Total = 3;
      int       nAttach5Total = nFinalAttachQty;
      int       nAttach5Filled = 0;
      int       nEntry6Filled = 0;
      int       nEntry6Total = 3;
      // Once the placed exit has been filled, the last check expects an exit total of 0 and an
      // exit filled count of nFillPlacedExitQty, which is 1.
      int       nAttach6Total = 0;
      int       nAttach6Filled = nFillPlacedExitQty;

      //============================ LOAD ACCOUNT ===========================
      //
      AccountDescription    account   = loadAccount(controller, logger);
      if (account == null)
         return;
      
      //============================= LOAD CONTRACT =========================
      //
      Contract contract = loadContract(sContractName, controller, logger);
      if (contract == null)
         return;
      
      //============================== LOAD RANGE ===========================
      //
      PriceSnapshot snapshot = loadRange(side, contract, controller, logger);
      if (snapshot == null)
         return;
      
      //================================ OPEN ===============================
      //
      CVSOrder        entry = null;
      {
         double price;
         
         // Worked example for a sell with ask 50.00 and tick size 0.01: 50.00 + 0.01 * 100 =
         // 51.00. A buy would use the bid minus the same offset.
         if (side == Side.BUY)
            price = snapshot.getDisplayBid() - contract.getTickSize() * nEntryTicksFromOpposite;
         else
            price = snapshot.getDisplayAsk() + contract.getTickSize() * nEntryTicksFromOpposite;
         
         entry = placeOrder(side, qty, contract, price, controller, logger);
         if (entry == null)
            return;

         // The full qty is filled before any stop exists, so the stop is attached later to an
         // existing position rather than placed together with the entry.
         entry = fillOrder(entry, qty, controller, logger);
         if (entry == null)
            return;
      }
      
      //=========================== CREATE STOP LOSS =======================
      //
      StopLossExitDescriptor   stopLoss = null;
      {
         // For a sell the stop price is bid plus 120 ticks. With bid 49.99 and tick 0.01 that
         // gives 49.99 + 1.20 = 51.19.
         double price;
         
         // get display
         if (side == Side.BUY)
            price = snapshot.getDisplayAsk() - contract.getTickSize() * nStopTicksFromOpposite;
         else
            price = snapshot.getDisplayBid() + contract.getTickSize() * nStopTicksFromOpposite;
         
         stopLoss = createStopDescriptor(entry, price);
         if (stopLoss == null)
            return;
      }
      
      //============================ ATTACH ================================
      //
      OrderContingency     position = null;
      {
         // The pause separates the fill from the position lookup, so fetchPositions runs after the
         // fill has had time to be processed.
         pause();

         ObjectList list = fetchPositions(entry, controller, logger);
         if (list == null)
            return;
         
         // The first element of the list must be a FilledOrder, or the cast throws
         // ClassCastException. A null result from attachContingency ends the run.
         position = attachContingency(stopLoss, (FilledOrder) list.first(), controller, logger);
         if (position == null)
            return;
      }

      pause();
      //========================== VERIFY ORDER PLACED =======================
      //
      {
         // Arguments are passed by position: entry filled, entry total, then exit total before
         // exit filled, which is the reverse of the entry pair.
         if (!verifyEntryAndExitPlaced(position, nEntry1Filled, nEntry1Total, nAttach1Total, nAttach1Filled, controller, logger))
            return;
      }

      //============================== REPLACE QTY =========================
      //
      CVSOrder  attach1 = waitForFirstOrder(position, controller, logger);
      if (attach1 == null)
         return;
         
      // Each replace returns an order object, and the next replace is always given that returned
      // object, so attach1 through attach5 form a chain in this order.
      CVSOrder attach2 = replaceOrderQty(attach1, nEditedAttachQty, controller, logger);
      if (attach2 == null)
         return;
         
      pause();
      //========================== VERIFY REPLACED =======================
      //
      {
         if (!verifyEntryAndExitPlaced(position, nEntry2Filled, nEntry2Total, nAttach2Total, nAttach2Filled, controller, logger))
            return;
      }
      
      //============================== REPLACE PRICE =========================
      //
      CVSOrder attach3 = replaceOrderPrice(attach2,
               (side == Side.BUY) ?
                  snapshot.getDisplayBid() - contract.getTickSize() * nEditedTicksFromOpposite
                  :
                  snapshot.getDisplayAsk() + contract.getTickSize() * nEditedTicksFromOpposite,
               controller, logger);
      // For a sell the replacement price computed above is ask plus 95 ticks, for example 50.00 +
      // 0.95 = 50.95 with a 0.01 tick. A null result stops the run.
      if (attach3 == null)
         return;
         
      pause();
      //========================== VERIFY REPLACED =======================
      //
      {
         if (!verifyEntryAndExitPlaced(position, nEntry3Filled, nEntry3Total, nAttach3Total, nAttach3Filled, controller, logger))
            return;
      }
      
      //============================== REPLACE QTY =========================
      //
      CVSOrder attach4 = replaceOrderQty(attach3, nFinalAttachQty, controller, logger);
      // This second quantity edit takes the exit from 2 down to nFinalAttachQty, which is 1.
      if (attach4 == null)
         return;
         
      pause();
      //========================== VERIFY REPLACED =======================
      //
      {
         if (!verifyEntryAndExitPlaced(position, nEntry4Filled, nEntry4Total, nAttach4Total, nAttach4Filled, controller, logger))
            return;
      }
      
      //============================== REPLACE PRICE =========================
      //
      CVSOrder attach5 = replaceOrderPrice(attach4,
               (side == Side.BUY) ?
                  snapshot.getDisplayBid() - contract.getTickSize() * nFinalTicksFromOpposite
                  :
                  snapshot.getDisplayAsk() + contract.getTickSize() * nFinalTicksFromOpposite,
               controller, logger);
      // For a sell this price is ask plus 80 ticks, for example 50.80 with ask 50.00 and tick
      // 0.01.
      if (attach5 == null)
         return;
         
      pause();
      //========================== VERIFY REPLACED =======================
      //
      {
         if (!verifyEntryAndExitPlaced(position, nEntry5Filled, nEntry5Total, nAttach5Total, nAttach5Filled, controller, logger))
            return;
      }
      
      // fillPlacedOrders returns the quantity it filled. Any result other than exactly
      // nFillPlacedExitQty ends the run before the final checks.
      if (fillPlacedOrders(position, nFillPlacedExitQty, controller, logger) != nFillPlacedExitQty)
         return;
         
      pause();
      // verify filled
      {
         if (!verifyEntryAndExitPlaced(position, nEntry6Filled, nEntry6Total, nAttach6Total, nAttach6Filled, controller, logger))
            return;
      }
      
      //============================ STATUS ===============================
      //
      if (!verifyStatus(
               position,
               OrderState2.COMPLETE_FILLED,
               controller,
               logger))
         return;
      
      // This point is reached only when every load, replace, fill and verify above returned a
      // usable result.
      succeed("passed");
   }
}
