/*
 * Shows the cancel/replace-to-market confirmation when this task runs and writes the outcome back:
 * accepted and the chosen orders into the shared ConfirmationResult2, and 1 or 2 into the action's
 * statusCode. With the extended feature on it lists market versions of the orders; otherwise it
 * lists the working orders themselves, grouped under account labels.
 */
package CVS.order.action;

import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderType;
import CVS.i18n.Messages;
import CVS.orderentry.OrderFactory;
import CVS.orderentry3.CancelReplaceDialog;
import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;
import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.HashMap;
import java.util.Objects;

class CancelReplaceMarketDialog extends RunnableTask {
   final ObjectListView orders;
   final Component component;
   final ConfirmationResult2 result;
   final CancelReplaceAtMarketAction action;

   CancelReplaceMarketDialog(CancelReplaceAtMarketAction action, ObjectListView orders, Component component, ConfirmationResult2 result) {
      super();
      this.orders = orders;
      this.component = component;
      this.result = result;
      this.action = Objects.requireNonNull(action);
   }

   @Override
   public void execute() {
      if (FeatureGate.isExtendedFeatureOn()) {
         ObjectList mktOrders = new ObjectList();

         for (CVSOrder order : (Iterable<CVSOrder>) this.orders) {
            // Only orders that are both working and workable or pending are offered, each paired
            // with its market copy, on which price and routing are set again.
            if (OrderStatusHelper.isWorking(order) && OrderStatusHelper.isWorkableOrPending(order)) {
               MultiLegOrder multiLegOrder = OrderFactory.fromState(order, Double.NaN, OrderType.MKT);
               multiLegOrder.setPrice(Double.NaN);
               multiLegOrder.setRouting(OrderType.MKT);
               mktOrders.add(new Pair2(order, multiLegOrder));
            }
         }

         CancelReplaceDialog dialog = new CancelReplaceDialog(mktOrders.getView());
         String title = Messages.getMessage("OrderEntry", "Cancel/Replace to the Market");
         dialog.showPopupTitled(this.component, title, true);
         this.result.accepted = dialog.isConfirmed();
         this.action.statusCode = dialog.isConfirmed() ? 1 : 2;
         this.result.orders = dialog.getSelectedOrders();
      } else {
         // The first label uses the first order's account, so this branch needs a non-empty list
         // whose first order has an account.
         CVS.orderentry.CancelReplaceDialog dialog = new CVS.orderentry.CancelReplaceDialog(Messages.getMessage("OrderEntry", "What orders do you want to cancel/replace to the market?"), true);
         dialog.setValidating(true);
         String account = ((CVSOrder)this.orders.get(0)).getAccount().getDescription();
         HashMap<String, String> args = new HashMap<>(1);
         args.put("account", account);
         dialog.addSectionLabel(Messages.getMessage("OrderEntry", "account number label", args));
         ObjectList accountOrders = new ObjectList();

         for (CVSOrder order : (Iterable<CVSOrder>) this.orders) {
            if (OrderStatusHelper.isWorking(order)) {
               // a new account starts a new section in the dialog
               if (!order.getAccount().getDescription().equals(account)) {
                  // Sections break whenever the description differs from the previous working
                  // order's, so accounts A, A, B, A give three sections of 2, 1 and 1 orders.
                  dialog.addItems(accountOrders.getView());
                  accountOrders.clear();
                  account = order.getAccount().getDescription();
                  args = new HashMap<>(1);
                  args.put("account", account);
                  dialog.addSectionLabel(Messages.getMessage("OrderEntry", "account number label", args));
               }

               accountOrders.add(order);
            }
         }

         // Adds the last section, which the loop never adds itself.
         dialog.addItems(accountOrders.getView());
         dialog.showPopupTitled(this.component, Messages.getMessage("OrderEntry", "Cancel/Replace to the Market"), true);
         this.result.accepted = dialog.isAccepted();
         this.action.statusCode = dialog.isAccepted() ? 1 : 2;
         // The chosen contracts become the orders to replace; submitCancelReplace stops when this
         // is null or empty.
         this.result.orders = dialog.getContracts();
      }

   }
}
