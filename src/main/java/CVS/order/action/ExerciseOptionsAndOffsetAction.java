/*
 * Splits the selected positions into one option to exercise and a set of underlyings to offset. A
 * position counts as the option when its price contract is a ContractDetails. It then exercises
 * that option, with the underlyings, through the PositionsManager of the book that matches the
 * option contract's mode. Code 1 means the call went through or no book was found. Code 2 means
 * the list was empty, no option was found, or the exercise threw.
 */
package CVS.order.action;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.orderentry2.PositionsManager;
import CVS.dom.connection.OrderEntry;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

import java.util.Vector;

class ExerciseOptionsAndOffsetAction extends OrderAction {
   private ObjectListView positions;

   public ExerciseOptionsAndOffsetAction(ObjectListView positions) {
      super("ExerciseOptionsAndOffset");
      this.positions = positions;
   }

   @Override
   public Object perform(ResultListener resultListener) {
      if (this.positions != null && this.positions.size() != 0) {
         OrderEntry option = null;
         Vector underlyings = new Vector();

         for(int i = 0; i < this.positions.size(); ++i) {
            OrderEntry position = (OrderEntry)this.positions.get(i);
            // Null positions and positions without a price contract fall into neither group.
            if (position != null) {
               Contract contract = position.getPrice();
               if (contract != null) {
                  if (contract instanceof ContractDetails) {
                     // If several options are selected, the last one replaces the earlier ones and
                     // only it is exercised.
                     option = position;
                  } else {
                     // Any position that is not a ContractDetails goes into underlyings, even if
                     // it belongs to another book.
                     underlyings.add(position);
                  }
               }
            }
         }

         if (option == null) {
            if (resultListener != null) {
               resultListener.onResult(new ActionResult(this, 2, 0.0F, null));
            }
            return null;
         } else {
            // The result is 1 even if no book exists for the mode. If the exercise throws, the
            // exception is printed and code 2 is reported.
            try {
               // The book is chosen by the option contract's mode alone; the underlyings are sent
               // to that same manager.
               TradingMode accountType = option.getContract().getOrder();
               Account account = OrderEntryAPI.getInstance().getBookForMode(accountType);
               if (account != null) {
                  PositionsManager pm = account.getPositionsManager();
                  pm.exerciseOption(option, underlyings);
               }
            } catch (Exception e) {
               e.printStackTrace();
               if (resultListener != null) {
                  resultListener.onResult(new ActionResult(this, 2, 0.0F, null));
               }
               return null;
            }

            if (resultListener != null) {
               resultListener.onResult(new ActionResult(this, 1, 1.0F, null));
            }

            return null;
         }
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
