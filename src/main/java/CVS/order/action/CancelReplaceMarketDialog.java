package CVS.order.action;

import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderType;
import CVS.i18n.Messages;
import CVS.trading.orderentry.OrderFactory;
import CVS.trading.orderentry.OrderSelectionDialog;
import CVS.trading.orderentry.dialogs.CancelReplaceDialog;
import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;
import CVS.util.RunnableTask;

import java.awt.Component;
import java.util.HashMap;
import java.util.Objects;

/**
 * Lets the user confirm, and choose, which orders go to market. Its result is read after
 * invokeAndWait returns.
 */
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
   public void perform() {
      if (FeatureGate.isExtendedFeatureOn()) {
         ObjectList mktOrders = new ObjectList();

         for (CVSOrder order : (Iterable<CVSOrder>) this.orders) {
            // Only orders both working and workable-or-pending are offered, each paired with its
            // market version for display.
            if (OrderStatusHelper.isWorking(order) && OrderStatusHelper.isWorkableOrPending(order)) {
               MultiLegOrder multiLegOrder = OrderFactory.fromStateWithPriceType(order, Double.NaN, OrderType.MKT);
               multiLegOrder.setPrice(Double.NaN);
               multiLegOrder.setRouting(OrderType.MKT);
               mktOrders.add(new Pair2(order, multiLegOrder));
            }
         }

         CancelReplaceDialog dialog = new CancelReplaceDialog(mktOrders.getView());
         String title = Messages.getMessage("OrderEntry", "Cancel/Replace to the Market");
         dialog.show(this.component, title, true);
         this.result.accepted = dialog.isConfirmed();
         this.action.statusCode = dialog.isConfirmed() ? 1 : 2;
         // The caller replaces only these selected orders.
         this.result.orders = dialog.getSelectedOrders();
      } else {
         OrderSelectionDialog dialog = new OrderSelectionDialog(Messages.getMessage("OrderEntry", "What orders do you want to cancel/replace to the market?"), true);
         dialog.setValidating(true);
         // Relies on a non-empty list, which submitCancelReplace guarantees by returning early on
         // an empty one.
         String account = ((CVSOrder)this.orders.get(0)).getAccount().getName();
         HashMap<String, String> args = new HashMap<>(1);
         args.put("account", account);
         dialog.setLabel(Messages.getMessage("OrderEntry", "account number label", args));
         ObjectList accountOrders = new ObjectList();

         for (CVSOrder order : (Iterable<CVSOrder>) this.orders) {
            // Orders that are not working are left out of the selection dialog.
            if (OrderStatusHelper.isWorking(order)) {
               // a new account starts a new section in the dialog
               if (!order.getAccount().getName().equals(account)) {
                  dialog.addOrders(accountOrders.getView());
                  accountOrders.clear();
                  account = order.getAccount().getName();
                  args = new HashMap<>(1);
                  args.put("account", account);
                  dialog.setLabel(Messages.getMessage("OrderEntry", "account number label", args));
               }

               accountOrders.add(order);
            }
         }

         // Adds the last account's section, which the loop never flushes.
         dialog.addOrders(accountOrders.getView());
         dialog.show(this.component, Messages.getMessage("OrderEntry", "Cancel/Replace to the Market"), true);
         this.result.accepted = dialog.isConfirmed();
         this.action.statusCode = dialog.isConfirmed() ? 1 : 2;
         this.result.orders = dialog.getContracts();
      }

   }
}
