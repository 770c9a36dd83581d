/*
 * Places a copy of either one working order or one fill/position, depending on which constructor
 * was used. perform first resolves a null or CUSTOM preview mode and a default label. If
 * FrameManager allows order placement, it then takes the matching path and reports code 1
 * (success) or 2 (failure) to the listener. Both paths build a MultiLegOrder with OrderFactory and
 * wrap it in a PendingOperation. OrderActionFactory turns that into an Action2, which is submitted
 * to the OrderEntryAPI session. The position path also handles give-up fills. It warns the user or
 * keeps the give-up, and it strips give-up data from the copy when the give-up is not kept.
 */
package CVS.order.action;

import CVS.AppVersion;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.accounts.combo.PreviewMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderFeature;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderFactory;
import CVS.orderentry.PendingOperation;
import CVS.clearing.firms.GiveUpManager;
import CVS.orderentry.watermark.FrameManager;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.util.ErrorReporter;
import CVS.action.Action2;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

public class DuplicateOrderAction extends OrderAction {
   /**
    * Exactly one of order and fill is set by the constructor, and that choice decides which path
    * perform takes.
    */
   private ObjectListView order;
   private ObjectListView fill;
   private OrderEvent eventSource;
   private PreviewMode mode;
   private String label;

   public DuplicateOrderAction(ObjectListView order, PreviewMode mode, OrderEvent eventSource) {
      super("DuplicateOrder");
      this.order = order;
      this.fill = null;
      this.mode = mode;
      this.eventSource = eventSource;
      // The incoming mode first passes through OrderUtils.enforceOrderPreview; null and CUSTOM
      // values are resolved later, in perform.
      this.mode = OrderUtils.enforceOrderPreview(this.mode, this.eventSource, "DuplicateAction");
   }

   public DuplicateOrderAction(ObjectListView fill, PreviewMode mode, String label, OrderEvent eventSource) {
      super("DuplicateOrder");
      this.fill = fill;
      this.order = null;
      this.mode = mode;
      this.label = label;
      this.eventSource = eventSource;
      this.mode = OrderUtils.enforceOrderPreview(this.mode, this.eventSource, "DuplicateAction");
   }

   @Override
   public Object perform(ResultListener listener) {
      // A null mode is treated as CUSTOM, and CUSTOM is then replaced by
      // OrderUtils.getPlaceOrderMode().
      if (this.mode == null) {
         this.mode = PreviewMode.CUSTOM;
      }

      if (this.mode == PreviewMode.CUSTOM) {
         this.mode = OrderUtils.getPlaceOrderMode();
      }

      if (this.label == null) {
         this.label = Messages.getMessage("OrderEntry", "id_duplicate");
      }

      // When orders cannot be placed, this returns without notifying the listener.
      if (!FrameManager.getInstance().canPlaceOrders()) {
         return null;
      } else {
         boolean success = false;
         if (this.order != null) {
            success = this.duplicateOrder(this.mode, this.order, this.label, this.eventSource);
         } else if (this.fill != null) {
            success = this.duplicatePosition(this.mode, this.fill, this.label, this.eventSource);
         }

         if (listener != null) {
            // Progress is 1.0 in both cases. If neither order nor fill is set, success stays false
            // and code 2 is reported.
            listener.onResult(new ActionResult(this, (byte)(success ? 1 : 2), 1.0F, null));
         }

         return null;
      }
   }

   private boolean duplicateOrder(PreviewMode mode, ObjectListView source, String name, OrderEvent event) {
      try {
         // Works only for exactly one selected order; an empty or multiple selection fails.
         if (source.size() != 1) {
            return false;
         } else {
            CVSOrder entry = (CVSOrder)source.first();
            if (entry == null) {
               return false;
            } else if (!OrderEntryUtilities.isCancelBlocked(entry.getAccountRef())) {
               return false;
            } else {
               if (event != null) {
                  event.setPayload(entry);
               }

               MultiLegOrder order = OrderFactory.buildFromState(entry, Double.NaN, null, (byte)4);
               // A null ticket from OrderFactory ends this path with false.
               if (order == null) {
                  return false;
               } else {
                  PreviewMode effectiveMode = mode;
                  // A ticket with a comment, outside console or servlet mode, has a null, NO_GUI
                  // or NO_PREVIEW mode raised to PREVIEW. For example, NO_PREVIEW becomes PREVIEW
                  // on the desktop but stays NO_PREVIEW in console mode.
                  if (order.getComment() != null && !AppVersion.isConsoleOrServlet() && (mode == null || mode == PreviewMode.NO_GUI || mode == PreviewMode.NO_PREVIEW)) {
                     effectiveMode = PreviewMode.PREVIEW;
                  }

                  PendingOperation operation = new PendingOperation(order, (byte)7, entry, entry.getAccountRef());
                  Action2 action = OrderActionFactory.createAction(effectiveMode, entry.getAccountRef(), order, operation, event);
                  OrderEntryAPI.getInstance().getSession().submit(action, null);
                  // true only means the action was handed to the session; its own outcome is not
                  // awaited here.
                  return true;
               }
            }
         }
      } catch (Throwable e) {
         // Any Throwable is reported and turned into false, so perform still notifies the
         // listener.
         ErrorReporter.report(e, DuplicateOrderAction.class, "duplicate order");
         return false;
      }
   }

   private boolean duplicatePosition(PreviewMode mode, ObjectListView fills, String label, OrderEvent event) {
      try {
         ObjectList list = null;
         boolean externalGiveup = false;
         // The give-up check runs only when the GiveUpManager is enabled. A single FilledOrder
         // with both a give-up firm id and a give-up account counts as an external give-up. It
         // skips the warning and keeps its give-up on the copy.
         if (GiveUpManager.getInstance().isEnabled() && fills != null) {
            if (fills.size() == 1 && fills.first() instanceof FilledOrder) {
               FilledOrder filled = (FilledOrder)fills.first();
               if (filled.getGiveupFirmId() != null && filled.getGiveupAccount() != null) {
                  externalGiveup = true;
               }
            }

            // A user who declines the give-up warning ends the action with false.
            if (!externalGiveup && !GiveUpFills.confirmGiveUpFills("DuplicateAction", mode, fills)) {
               return false;
            }
         }

         // Needs a non-null event and fills; a null value throws here or below and is caught,
         // returning false.
         event.setQuiet(true);
         event.setRejected(true);
         event.setPayload(fills);
         // A single fill whose account can trade is used as it is; any other input goes through
         // filterFlaggedOrders.
         if (fills.size() == 1 && fills.first() instanceof FilledOrder) {
            AccountDescription account = ((OrderEntry)fills.first()).getAccount();
            if (account != null && account.canTrade()) {
               list = new ObjectList(1);
               list.addAll(fills);
            }
         }

         if (list == null) {
            list = OrderUtils.filterFlaggedOrders(fills);
         }

         boolean result = this.duplicateFill(mode, list.getView(), event, label, externalGiveup);
         // The list is created in this method, so it is released here once duplicateFill returns.
         list.release();
         return result;
      } catch (Throwable e) {
         ErrorReporter.report(e, DuplicateOrderAction.class, "duplicate position");
         return false;
      }
   }

   private boolean duplicateFill(PreviewMode mode, ObjectListView source, OrderEvent event, String label, boolean externalGiveup) {
      // After filtering, exactly one entry must remain; zero or several give false.
      if (source.size() == 1) {
         OrderEntry entry = (OrderEntry)source.first();
         if (event != null) {
            event.setPayload(entry);
         }

         MultiLegOrder ticket = OrderFactory.buildOrder(entry, (byte)4);
         if (ticket == null) {
            return false;
         }
         if (GiveUpManager.getInstance().isEnabled()) {
            // Without an external give-up, the give-up account, staging id and external ref are
            // cleared, so the copy goes out as a regular order.
            if (!externalGiveup) {
               ticket.removeAccount(OrderFeature.GIVE_UP);
               ticket.setStagingId(null);
               ticket.setExternalRef(null);
            } else if (ticket.hasAccount(OrderFeature.GIVE_UP)) {
               // With an external give-up, the clearing item is created if it is missing. A
               // failure shows an error and aborts the action.
               if (entry instanceof FilledOrder)
                  if (!GiveUpFills.checkGiveUpFill("DuplicateAction", (FilledOrder)entry))
                     return false;
            }
         }

         PreviewMode effectiveMode = mode;
         if (ticket.getComment() != null && !AppVersion.isConsoleOrServlet() && (mode == null || mode == PreviewMode.NO_GUI || mode == PreviewMode.NO_PREVIEW)) {
            effectiveMode = PreviewMode.PREVIEW;
         }

         // Unlike duplicateOrder, this PendingOperation gets no account ref.
         PendingOperation operation = new PendingOperation(ticket, (byte)7, entry);
         Action2 action = OrderActionFactory.createAction(effectiveMode, entry.getAccount(), ticket, operation, event);
         OrderEntryAPI.getInstance().getSession().submit(action, null);
         return true;
      }
      return false;
   }

   @Override
   public String toString() {
      StringBuffer sb = new StringBuffer();
      sb.append(this.getName());
      sb.append("[actionNr = ");
      sb.append(this.getActionId());
      sb.append("; ");
      // The fill is printed in preference to the order when both are set.
      if (this.fill != null) {
         sb.append("fill = ");
         sb.append(this.fill);
         sb.append("; ");
      } else if (this.order != null) {
         sb.append("order = ");
         sb.append(this.order);
         sb.append("; ");
      }

      sb.append("eventSource = ");
      sb.append(this.eventSource);
      sb.append("; ");
      sb.append("]");
      return sb.toString();
   }
}
