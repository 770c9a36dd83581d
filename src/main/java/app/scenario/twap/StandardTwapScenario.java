/*
 * Buys 20 lots as a TWAP split into 3 orders, starting 5 seconds after creation with 5 seconds
 * between orders. It checks the contingency's quantity counters at four points in time, then
 * confirms the COMPLETED status. The constructor only logs the expected steps. execute loads the
 * account, contract and price snapshot, builds the descriptor through createTwapDescriptor,
 * creates the contingency, then alternates verifyEntryAndExit with waitSeconds. Any null or false
 * helper result returns early, so succeed runs only when every check passes.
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

public class StandardTwapScenario extends TwapScenarioBase
{
   public StandardTwapScenario()
   {
      super("A - Standard TWAP");
      
      appendLog("Placed new TWAP: Buy 20 in 3 chunks: 7, 7, 6");
      
      appendLog("Verify: Buy 7 unplaced");
      appendLog("Verify: Buy 7 unplaced");
      appendLog("Verify: Buy 6 unplaced");
      appendLog("Verify: Entry 0 filled");
      appendLog("Verify: Exit 0 filled");

      appendLog("Wait: 2 second");

      appendLog("Verify: Buy 7 unplaced");
      appendLog("Verify: Buy 6 unplaced");
      appendLog("Verify: Entry 0 filled");
      appendLog("Verify: Exit 7 filled");

      appendLog("Wait: 2 second");

      appendLog("Verify: Buy 7 unplaced");
      appendLog("Verify: Entry 0 filled");
      appendLog("Verify: Exit 13 filled");

      appendLog("Wait: 2 second");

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
      // The fallback contract name is used only when slot 0 of the registry is empty.
      if (selected != null)
         sContractName = selected.getName();
      Side        side                = Side.BUY;
      int         nTotalQty           = 20;
      int         nOrders             = 3;
      // With both values at 5, the waits below of 7, 5 and 5 seconds put the checks at about 7, 12
      // and 17 seconds after creation. That is 2 seconds past the start timestamp and past each
      // later 5-second interval, plus the time the helpers themselves take.
      int         nStartOffsetSec     = 5;
      int         nDelaySec           = 5;
      // placed 1
      int         nWorking1 = 0;
      // In every stage the unplaced and exit-filled values add up to nTotalQty: 0+20, 7+13, 13+7
      // and 20+0.
      int         nUnplaced1 = 0;
      int         nEntryFilled1 = 0;
      int         nExitFilled1 = 20;
      // nFilled is the sum of the other three counts. With working and entry-filled both 0 it
      // equals the exit-filled figure, for example 13 in stage 2.
      int         nFilled1 = nWorking1 + nEntryFilled1 + nExitFilled1;
      // placed 2
      int         nWorking2 = 0;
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
         // Both second counts are turned into milliseconds inside createTwapDescriptor, and the
         // start is taken relative to the current clock at this call.
         twap = createTwapDescriptor(account, side, contract, nTotalQty, nOrders, nStartOffsetSec, nDelaySec);
         if (twap == null)
            return;
      }

      //============================= CREATE ====================================
      //
      OrderContingency   context = createContingency(account, twap, controller, logger);
      if (context == null)
         return;
      
      //====================== VERIFY - not yet started =================================
      //
      {
         // This first check runs right after creation, before the 5-second start offset has
         // passed.
         if (!verifyEntryAndExit(
                  context, 
                  nFilled1, nWorking1, nUnplaced1, nEntryFilled1, nExitFilled1, 
                  controller, 
                  logger))
            return;
      }
      
      //====================== WAIT ============================================
      //
      waitSeconds(nStartOffsetSec + 2, controller, logger);
      
      //====================== VERIFY - first placed batch =================================
      //
      {
         // The preceding wait of nStartOffsetSec + 2 is what puts this check 2 seconds past the
         // start timestamp.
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
         // The last expected counts are passed here, before the status check.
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
      
      // Reached only after all four count checks and the COMPLETED status check pass.
      succeed("passed");
   }
}
