/*
 * Creates a 20-lot TWAP that starts 10 seconds after creation and checks its counts. It then saves
 * the contingency to an XmlNode and waits past the start time. Finally it loads a new contingency
 * from that node and expects the loaded one to report DELETED. The saved node is the only link
 * between the original context and the loaded one. Any null or false helper result returns before
 * succeed.
 */
package app.scenario.twap;

import CVS.contingency.OrderContingency;
import CVS.contingency.OrderState2;
import CVS.order.algo.TimeWeightedOrder;
import CVS.orderentry2.AccountDescription;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.Side;
import CVS.xml.XmlNode;

public class TwapSaveActivateLoadScenario extends TwapScenarioBase
{
   public TwapSaveActivateLoadScenario()
   {
      super("F - Create TWAP, save, activate, load");
      
      appendLog("Placed new TWAP: Buy 20 in 3 chunks: 7, 7, 6");

      appendLog("Wait: 2 seconds");
      appendLog("Save");
      appendLog("Wait: 20 second");
      appendLog("Load");
      
      appendLog("Verify: DELETED");
   }
   
   @Override
   protected void execute(ContingencyController controller, TestLogger logger)
   {
      //=============================== SETUP ===============================
      //
      // basics
      String      sContractName       = "ECL1-";
      // prefer the currently selected contract
      Contract    selected            = OrderSlotRegistry.getInstance().getSlot(0);
      if (selected != null)
         sContractName = selected.getName();
      Side        side                = Side.BUY;
      int         nTotalQty           = 20;
      int         nOrders             = 3;
      // Between creation and loading the code waits 2 + (nDelaySec + 15) = 22 seconds plus pauses,
      // so the 10-second start timestamp is already past when the node is loaded.
      int         nStartOffsetSec     = 10;
      int         nDelaySec           = 5;
      int         nWaitAfterSaveSec   = 2;
      // placed 1
      int         nWorking1 = 0;
      int         nUnplaced1 = 0;
      int         nEntryFilled1 = 0;
      int         nExitFilled1 = 20;
      int         nFilled1 = nWorking1 + nEntryFilled1 + nExitFilled1;
      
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
      
      //=========================== CREATE TWAP =============================
      //
      TimeWeightedOrder      twap  = null;
      {
         twap = createTwapDescriptor(account, side, contract, nTotalQty, nOrders, nStartOffsetSec, nDelaySec);
         if (twap == null)
            return;
      }

      //============================= CREATE ====================================
      //
      OrderContingency   context = createContingency(account, twap, controller, logger);
      if (context == null)
         return;
      
      pause();
      //============================= VERIFY REGISTERED ===============================
      //
      {
         // Counts are checked on the original context before saving, while the start is still
         // ahead.
         if (!verifyEntryAndExit(
                  context, 
                  nFilled1, nWorking1, nUnplaced1, nEntryFilled1, nExitFilled1, 
                  controller, 
                  logger))
            return;
      }
      
      //============================= WAIT ===============================
      //
      waitSeconds(nWaitAfterSaveSec, controller, logger);
      
      //============================= SAVE ===============================
      //
      XmlNode     node = null;
      {
         // A null node ends the run. The same node is later handed to loadContingency.
         node = saveContingency(context, controller, logger);
         if (node == null)
            return;
            
         pause();
      }

      //============================= WAIT ===============================
      //
      waitSeconds(nDelaySec + 15, controller, logger);
      
      //============================= PAUSE ===============================
      //
      pause();
      
      //============================= LOAD ===============================
      //
      OrderContingency loadedContext  = null;
      {
         // The status below is checked on this loaded contingency, not on the original context.
         loadedContext = loadContingency(node, controller, logger);
         if (loadedContext == null)
            return;
      }
      
      //============================ STATUS ===============================
      //
      if (!verifyStatus(
               loadedContext,
               OrderState2.DELETED,
               controller,
               logger))
         return;
      
      // Reached only when the loaded contingency reports DELETED.
      succeed("passed");
   }
}
