/*
 * Exercises each listed option position through a PositionsManager. The manager comes from the
 * paper book or the live book, chosen by the mode that the position's contract reports. It reports
 * code 1 with progress 1.0 after the loop, and code 2 with progress 0.0 when the list is null or
 * empty.
 */
package CVS.order.action;

import CVS.collections.ObjectListView;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.orderentry2.PositionsManager;
import CVS.dom.connection.OrderEntry;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

class ExerciseOptionAction extends OrderAction {
   private ObjectListView positions;

   public ExerciseOptionAction(ObjectListView positions) {
      super("ExerciseOption");
      this.positions = positions;
   }

   @Override
   public Object perform(ResultListener resultListener) {
      if (this.positions != null && this.positions.size() != 0) {
         // Both books are looked up once, before the loop. A missing book leaves its positions
         // silently unexercised, and code 1 is still reported.
         Account paper = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
         PositionsManager paperPM = null;
         if (paper != null) {
            paperPM = paper.getPositionsManager();
         }

         Account real = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
         PositionsManager realPM = null;
         if (real != null) {
            realPM = real.getPositionsManager();
         }

         for(int i = 0; i < this.positions.size(); ++i) {
            OrderEntry position = (OrderEntry)this.positions.get(i);
            // Any mode other than PAPER is routed to the live book.
            if (position.getContract().getOrder() == TradingMode.PAPER) {
               if (paperPM != null) {
                  // No underlyings are passed, unlike the exercise-and-offset action.
                  paperPM.exerciseOption(position, null);
               }
            } else if (realPM != null) {
               realPM.exerciseOption(position, null);
            }
         }

         if (resultListener != null) {
            resultListener.onResult(new ActionResult(this, 1, 1.0F, null));
         }

         return null;
      } else {
         if (resultListener != null) {
            resultListener.onResult(new ActionResult(this, 2, 0.0F, null));
         }
         return null;
      }
   }

   @Override
   public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append(this.getName());
      sb.append("[actionNr= ");
      sb.append(this.getActionId());
      sb.append("; ");
      sb.append("positions= ");
      sb.append(this.positions);
      sb.append("; ");
      sb.append("]");
      return sb.toString();
   }
}
