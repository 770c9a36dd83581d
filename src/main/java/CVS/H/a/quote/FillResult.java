/*
 * Carries one simulated fill from FillSimulator to BacktestEngine: the order as it was, a copy
 * marked filled, and the execution record.
 */
package CVS.H.a.quote;

import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;

public class FillResult
   {
   private  CVSOrder      order;
      /**
       * The copy set to FILLED with its full quantity; both trackers receive it.
       */
      private  CVSOrder      workingOrder;
      private  FilledOrder   fill;


      public FillResult(
         CVSOrder       order,
         CVSOrder       workingOrder,
         FilledOrder    fill)
         {
            this.order        =  order;
            this.workingOrder =  workingOrder;
            this.fill         =  fill;
         }


      public CVSOrder getWorkingOrder()
         {
            return workingOrder;
         }


      public FilledOrder getFill()
         {
            return fill;
         }
   }
