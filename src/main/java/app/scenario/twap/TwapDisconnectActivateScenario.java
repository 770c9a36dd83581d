/*
 * Creates a 20-lot TWAP that starts 5 seconds after creation and checks its counts. It then
 * disconnects, stays offline longer than the start offset, reconnects, and expects the contingency
 * status to be DELETED. The flow is linear: account, contract and snapshot are loaded, then the
 * descriptor and contingency are created. Any null or false helper result returns before succeed.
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

public class TwapDisconnectActivateScenario extends TwapScenarioBase
{
   public TwapDisconnectActivateScenario()
   {
      super("D - Create TWAP, disconnect, activate, reconnect");
      
      appendLog("Placed new TWAP: Buy 20 in 3 chunks: 7, 7, 6");

      appendLog("Wait: 2 seconds");
      appendLog("Disconnect");
      appendLog("Wait: 20 second");
      appendLog("Reconnect");
      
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
      // The start offset is shorter than the wait while disconnected, nDelaySec + 15 = 20 seconds,
      // so the start timestamp passes during the outage.
      int         nStartOffsetSec     = 5;
      int         nDelaySec           = 5;
      // The 2 seconds waited after the count check come before the disconnect, so the TWAP is
      // still in its not-yet-started state when the connection drops.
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
         // Checked before disconnecting, while the start timestamp is still ahead. The expected
         // values are the not-yet-started counts: 0 unplaced and 20 exit filled.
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
      
      //============================= DISCONNECT ===============================
      //
      {
         // A failed disconnect ends the run before any waiting.
         if (!disconnect(controller, logger))
            return;
      }
      
      //============================= WAIT ===============================
      //
      waitSeconds(nDelaySec + 15, controller, logger);
      
      //============================= PAUSE ===============================
      //
      pause();
      // The extra pauses come after the 20-second wait and before the reconnect.
      pause();
      pause();
      
      //============================= RECONNECT ===============================
      //
      {
         reconnect(controller, logger);
      }
      
      //============================ STATUS ===============================
      //
      if (!verifyStatus(
               context,
               OrderState2.DELETED,
               controller,
               logger))
         return;
      
      // Reached only when the original context reports DELETED after the reconnect.
      succeed("passed");
   }
}
