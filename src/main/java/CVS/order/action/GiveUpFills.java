/*
 * Static helpers for give-up fills. confirmGiveUpFills looks for give-up marks in plain fills and
 * in the snapshot fills of net positions. If it finds any, it asks the user on the Swing thread
 * whether to go on with regular orders. createGiveUpForOrder and createGiveUpForFill make sure a
 * matching GiveUpManager item exists. They return an ActionStatus whose ready flag and name carry
 * the outcome. checkGiveUpFill wraps the fill variant and shows the error message when it fails.
 */
package CVS.order.action;

import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.accounts.combo.PreviewMode;
import CVS.order.OrderFeature;
import CVS.clearing.firms.ClearingException;
import CVS.clearing.firms.GiveUpManager;
import CVS.orderentry2.NetPosition;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

public class GiveUpFills {
   public static boolean confirmGiveUpFills(String context, PreviewMode mode, ObjectListView view) {
      try {
         // NO_GUI skips the scan and always allows the action, because no dialog can be shown.
         if (PreviewMode.NO_GUI == mode) {
            return true;
         } else if (view != null && view.size() != 0) {
            boolean hasGiveUpFills = false;

            for (OrderEntry e : (Iterable<OrderEntry>) view) {
               if (e instanceof NetPosition) {
                  NetPosition np = (NetPosition) e;
                  ObjectListView fillsView = np.getPositionSnapshot();
                  if (fillsView != null && fillsView.size() != 0) {
                     // The snapshot is iterated while holding the lock of its backing list.
                     synchronized (fillsView.getList()) {
                        for (OrderEntry value : (Iterable<OrderEntry>) fillsView) {
                           if (value instanceof FilledOrder) {
                              FilledOrder f = (FilledOrder) value;
                              // Either the give-up account or the firm id alone marks a give-up
                              // fill here, whereas createGiveUpForFill needs both.
                              if (f.getGiveupAccount() != null || f.getGiveupFirmId() != null) {
                                 hasGiveUpFills = true;
                                 // This break leaves only the inner loop; the outer loop keeps
                                 // scanning, but the flag is already true.
                                 break;
                              }
                           }
                        }
                     }
                  }
               } else if (e instanceof FilledOrder) {
                  FilledOrder filled = (FilledOrder) e;
                  if (filled.getGiveupAccount() != null || filled.getGiveupFirmId() != null) {
                     hasGiveUpFills = true;
                     break;
                  }
               }
            }

            if (hasGiveUpFills) {
               String warning = "Some of the fills involved in this action are Give-Up fills. This action will generate regular, non-GiveUp orders. Do you want to continue?";
               ActionStatus status = new ActionStatus();
               // invokeAndWait blocks until the task has run, so status.ready already holds the
               // user's answer.
               SwingUtils.invokeAndWait(new GiveUpWarningTask(status));
               return status.ready;
            } else {
               return true;
            }
         } else {
            return true;
         }
      } catch (Throwable e) {
         // A failed check reports the error and lets the action continue, returning true.
         ErrorReporter.report(e, GiveUpManager.class, "exception at checking give-up fills in " + context);
         return true;
      }
   }

   public static ActionStatus createGiveUpForOrder(String context, CVSOrder ticket) {
      ActionStatus status = new ActionStatus();
      // ready starts as true, so a null ticket or a ticket without the give-up feature passes.
      status.ready = true;
      if (ticket == null) {
         return status;
      } else {
         if (ticket.hasContingency(OrderFeature.GIVE_UP)) {
            try {
               createGiveUp(ticket.getGiveUpFirmId(), ticket.getGiveUpAccount(), ticket.getContract());
            } catch (Exception e) {
               // The exception message goes into name, and ready becomes false, for the caller to
               // show.
               status.name = e.getMessage();
               status.ready = false;
               ErrorReporter.report(e, GiveUpFills.class, "exception at give-up auto-create for " + context + " for order " + ticket);
               return status;
            }
         }

         return status;
      }
   }

   public static ActionStatus createGiveUpForFill(String context, FilledOrder value) {
      ActionStatus status = new ActionStatus();
      status.ready = true;
      if (value == null) {
         return status;
      } else {
         // Creation is attempted only when both the firm id and the account are present.
         if (value.getGiveupFirmId() != null && value.getGiveupAccount() != null) {
            try {
               createGiveUp(value.getGiveupFirmId(), value.getGiveupAccount(), value.getPrice());
            } catch (Exception e) {
               status.name = e.getMessage();
               status.ready = false;
               ErrorReporter.report(e, GiveUpFills.class, "exception at give-up auto-create for " + context + " for fill " + value);
               return status;
            }
         }

         return status;
      }
   }

   private static void createGiveUp(String firmId, String account, Contract contract) throws ClearingException {
      // Creates the item only when findItem returns null, so repeated calls do not add duplicates.
      if (GiveUpManager.getInstance().findItem(firmId, account, contract) == null) {
         GiveUpManager.getInstance().createItem(firmId, account, contract);
      }
   }

   public static boolean checkGiveUpFill(String context, FilledOrder ticket) {
      ActionStatus status = createGiveUpForFill(context, ticket);
      if (status != null && !status.getReady()) {
         // The error window appears only when there is a message, but a failed status returns
         // false either way.
         if (status.getName() != null) {
            String message = status.getName();
            SwingUtils.invokeNowOrLater(new OrderEntryErrorAction(message));
         }
         return false;
      }
      return true;
   }
}
