/*
 * Creates a 20-lot TWAP with a 15-second start offset. It disconnects and reconnects before that
 * start, then checks the counts at four points, expecting the same progression as the standard run
 * and a final COMPLETED status. All checks use the original context object created before the
 * disconnect, so that object must keep tracking the TWAP across the reconnect. Any null or false
 * helper result returns before succeed.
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

public class TwapDisconnectReconnectScenario extends TwapScenarioBase
{
   public TwapDisconnectReconnectScenario()
   {
      super("C - Create TWAP, disconnect, reconnect, activate");
      
      appendLog("Placed new TWAP: Buy 20 in 3 chunks: 7, 7, 6");

      appendLog("Wait: 2 seconds");
      appendLog("Disconnect");
      appendLog("Reconnect");
      appendLog("Wait: 5 seconds");
      
      appendLog("Verify: Buy 7 unplaced");
      appendLog("Verify: Buy 7 unplaced");
      appendLog("Verify: Buy 6 unplaced");
      appendLog("Verify: Entry 0 filled");
      appendLog("Verify: Exit 0 filled");

      appendLog("Wait: 7 second");

      appendLog("Verify: Buy 7 unplaced");
      appendLog("Verify: Buy 6 unplaced");
      appendLog("Verify: Entry 0 filled");
      appendLog("Verify: Exit 7 filled");

      appendLog("Wait: 5 second");

      appendLog("Verify: Buy 7 unplaced");
      appendLog("Verify: Entry 0 filled");
      appendLog("Verify: Exit 13 filled");

      appendLog("Wait: 5 second");

      appendLog("Verify: Entry 0 filled");
      appendLog("Verify: Exit 20 filled");

      appendLog("Verify: COMPLETED");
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
      // The fixed waits before the first check are 2 + 5 = 7 seconds, plus disconnect, pause and
      // reconnect time. That is meant to land the first check before the 15-second start.
      int         nStartOffsetSec     = 15;
      int         nDelaySec           = 5;
      // nWaitAfterSaveSec is the wait between creating the contingency and disconnecting.
      int         nWaitAfterSaveSec   = 2;
      // nWaitAfterLoadSec is the wait after reconnecting and before the first check.
      int         nWaitAfterLoadSec   = 5;
      // placed 1
      int         nWorking1 = 0;
      int         nUnplaced1 = 0;
      int         nEntryFilled1 = 0;
      int         nExitFilled1 = 20;
      int         nFilled1 = nWorking1 + nEntryFilled1 + nExitFilled1;
      // placed 2
      int         nWorking2 = 0;
      // As in the standard run, unplaced plus exit filled is 20 at each stage: 0+20, 7+13, 13+7,
      // 20+0.
      int         nUnplaced2 = 7;
      int         nEntryFilled2 = 0;
      int         nExitFilled2 = 13;
      int         nFilled2 = nWorking2 + nEntryFilled2 + nExitFilled2;
      // placed 3
      int         nWorking3 = 0;
      int         nUnplaced3 = 13;
      int         nEntryFilled3 = 0;
      int         nExitFilled3 = 7;
      int         nFilled3 = nWorking3 + nEntryFilled3 + nExitFilled3;
      // placed 4
      int         nWorking4 = 0;
      int         nUnplaced4 = 20;
      int         nEntryFilled4 = 0;
      int         nExitFilled4 = 0;
      int         nFilled4 = nWorking4 + nEntryFilled4 + nExitFilled4;
      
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
      
      //============================= WAIT ===============================
      //
      waitSeconds(nWaitAfterSaveSec, controller, logger);
      
      //============================= DISCONNECT ===============================
      //
      {
         // A failed disconnect ends the run, and the pause follows only a successful one.
         if (!disconnect(controller, logger))
            return;
            
         pause();
      }
      
      //============================= RECONNECT ===============================
      //
      {
         // Unlike the disconnect-then-activate scenario, a false reconnect result ends the run
         // here.
         if (!reconnect(controller, logger))
            return;
      }
      
      //============================= WAIT ===============================
      //
      waitSeconds(nWaitAfterLoadSec, controller, logger);
      
      pause();
      //====================== VERIFY - not yet started =================================
      //
      {
         // Verifies the context created before the disconnect, while the start timestamp is still
         // ahead.
         if (!verifyEntryAndExit(
                  context, 
                  nFilled1, nWorking1, nUnplaced1, nEntryFilled1, nExitFilled1, 
                  controller, 
                  logger))
            return;
      }
      
      //====================== WAIT ============================================
      //
      waitSeconds(nDelaySec + 2, controller, logger);
      
      //====================== VERIFY - first placed batch =================================
      //
      {
         // The wait of nDelaySec + 2 = 7 seconds before this check brings the fixed waits since
         // creation to 14 seconds, plus the gaps from pauses and reconnecting.
         if (!verifyEntryAndExit(
                  context, 
                  nFilled2, nWorking2, nUnplaced2, nEntryFilled2, nExitFilled2, 
                  controller, 
                  logger))
            return;
      }
      
      //====================== WAIT ============================================
      //
      waitSeconds(nDelaySec, controller, logger);
      
      //====================== VERIFY - second placed batch =================================
      //
      {
         // Checked 5 seconds after the previous count check.
         if (!verifyEntryAndExit(
                  context, 
                  nFilled3, nWorking3, nUnplaced3, nEntryFilled3, nExitFilled3, 
                  controller, 
                  logger))
            return;
      }
      
      //====================== WAIT ============================================
      //
      waitSeconds(nDelaySec, controller, logger);
      
      //====================== VERIFY - third placed batch =================================
      //
      {
         // Checked 5 seconds after the previous count check, with the last expected counts.
         if (!verifyEntryAndExit(
                  context, 
                  nFilled4, nWorking4, nUnplaced4, nEntryFilled4, nExitFilled4, 
                  controller, 
                  logger))
            return;
      }
      
      //============================ STATUS ===============================
      //
      if (!verifyStatus(
               context,
               OrderState2.COMPLETED,
               controller,
               logger))
         return;
      
      // Reached only when every check on the original context passes, including COMPLETED.
      succeed("passed");
   }
}
