/*
 * Creates a 20-lot TWAP whose start timestamp lies one week ahead, after the same account,
 * contract and range loading the other TWAP scenarios do. It passes only when the created
 * contingency has no contingency id, which the code logs as not placed.
 */
package app.scenario.twap;

import CVS.contingency.OrderContingency;
import CVS.order.algo.TimeWeightedOrder;
import CVS.orderentry2.AccountDescription;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.OrderSlotRegistry;
import CVS.contingencies.PriceSnapshot;
import CVS.contingencies.TestLogger;
import CVS.contract.Contract;
import CVS.order.Side;

public class TwapActivationDelayScenario extends TwapScenarioBase
{
   public TwapActivationDelayScenario()
   {
      super("B - Create TWAP with the activation time set after the weekend logout");
      
      appendLog("Placed new TWAP: Buy 20 in 3 chunks: 7, 7, 6; activation time: 7 days from now");
      
      appendLog("Verify: NOT PLACED");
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
      // 60 * 60 * 24 * 7 = 604,800 seconds. createTwapDescriptor multiplies this by 1000 in int
      // arithmetic, giving 604,800,000 ms, which stays below Integer.MAX_VALUE.
      int         nStartOffsetSec     = 60 * 60 * 24 * 7;
      int         nDelaySec           = 10;
      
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
      
      //====================== VERIFY - not yet started =================================
      //
      {
         logger.log("Verify Status: NOT PLACED");
         // A non-null contingency id returns without calling succeed, so only a null id lets the
         // scenario pass.
         if (!(context.getContingencyId() == null))
            return;
      }
      
      succeed("passed");
   }
}
