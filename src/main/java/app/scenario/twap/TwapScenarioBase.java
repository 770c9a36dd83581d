/*
 * Shared base for the TWAP scenarios, registered under the "TWAP" group with a per-scenario label.
 * createTwapDescriptor fills a TimeWeightedOrder from quantity, order count, start offset and
 * delay. waitSeconds is a logged one-second countdown that lines checks up with that timing.
 */
package app.scenario.twap;

import CVS.contingency.TimeSelectionType;
import CVS.order.algo.TimeWeightedOrder;
import CVS.orderentry2.AccountDescription;
import CVS.contingencies.ContingencyController;
import CVS.contingencies.TestLogger;
import app.trading.contingency.SimpleContingencyTest;
import CVS.contract.Contract;
import CVS.contract.TimeOffsets;
import CVS.order.Side;
import CVS.util.ErrorReporter;

public class TwapScenarioBase extends SimpleContingencyTest
{
   public TwapScenarioBase(String sSubClass)
   {
      super("TWAP", sSubClass);
   }

   protected TimeWeightedOrder createTwapDescriptor(
            AccountDescription account,
            Side side, 
            Contract contract, 
            int nQty, 
            int nOrders, 
            int nStartOffsetSec,
            int nDelaySec)
   {
      // This same instance is returned even if a setter throws, so a caller can get a partly
      // configured descriptor. The error is only passed to ErrorReporter.
      TimeWeightedOrder twap = new TimeWeightedOrder();
      
      try {
         twap.setAccount(account.getDescriptor());
         twap.setBuySell(side);
         twap.setContract(contract);
         twap.setTotalQuantity(nQty);
         twap.setNoOfOrders(nOrders);
         twap.setNoOfOrdersSelected(true);
         // nStartOffsetSec * 1000 is computed in int before being added to the long clock value,
         // for example 5 seconds becomes 5,000 ms.
         twap.setStartTimestamp(
                  TimeOffsets.removeContractOffset(
                           System.currentTimeMillis() + nStartOffsetSec * 1000,
                           contract));
         twap.setDelayTime((long) (nDelaySec * 1000));
         twap.setTimeSelectionType(TimeSelectionType.DELAY_TIME);
         // recalculate runs after every setter, so it sees all the values set above.
         twap.recalculate();
      } catch (Throwable x) {
         ErrorReporter.report(x, this.getClass(), "CONT - create TWAP descriptor");
      }
      
      return twap;
   }
   
   protected void waitSeconds(int nSec, ContingencyController controller, TestLogger logger)
   {
      logger.log("Waiting: " + nSec + " seconds");
      logger.indentIn();

      // An nSec of zero or less skips the loop and only logs the start and done lines.
      for (int i = nSec; i > 0; i--)
      {
         logger.log("Remaining: " + i + " seconds");
         
         try {
            // If a sleep is interrupted, it is reported and the loop moves on to the next second,
            // so the total wait can come out shorter.
            Thread.sleep(1000);
         } catch (Throwable x) {
            ErrorReporter.report(x, this.getClass(), "CONT - wait to activate");
         }
      }

      logger.indentOut();
      logger.log("Waiting: done");
   }
   
}
