/*
 * Cancels working orders and resubmits them as market orders with no price, for a single order, an
 * order group or a list of working orders. perform picks the orders and runs the account, frame
 * and give-up gates. submitCancelReplace then optionally confirms through
 * CancelReplaceMarketDialog, builds the replacements, runs the fat-finger and live cross-warning
 * checks and hands them to OrderUtils.replaceOrders. The dialog tasks write the user's answer into
 * a shared ConfirmationResult2 and into statusCode, which perform then reports to the result
 * listener.
 */
package CVS.order.action;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.collections.Pair2;
import CVS.r.order.MultiLegOrder;
import CVS.accounts.combo.PreviewMode;
import CVS.order.OrderFeature;
import CVS.order.OrderType;
import CVS.order.TradingMode;
import CVS.properties.PropertyContainer;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryNotificator;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderFactory;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.clearing.firms.GiveUpManager;
import CVS.q.u.orderbook.OrderRecord;
import CVS.q.u.orderresults.ReplaceOrderInfo;
import app.order.text.OrderStatusHelper;
import CVS.orderentry.watermark.FrameManager;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

import java.awt.Component;

class CancelReplaceAtMarketAction extends OrderAction {
   private OrderEvent eventSource;
   private CVSOrder order;
   private boolean applyToEntireGroup;
   private ObjectListView workingOrders;
   private PreviewMode confirmationType;
   private String traderId;

   /**
    * Single-order form; with applyToEntireGroup set, perform replaces the whole group that this
    * order's ORDER_GROUP tag points to, and the lookup reads that tag from order, so order must
    * not be null then.
    */
   public CancelReplaceAtMarketAction(CVSOrder order, boolean applyToEntireGroup, OrderEvent eventSource) {
      super("CancelReplaceAtMarket");
      this.order = order;
      this.applyToEntireGroup = applyToEntireGroup;
      this.eventSource = eventSource;
      this.confirmationType = null;
      this.confirmationType = OrderUtils.enforceOrderPreview(this.confirmationType, eventSource, "CancelReplaceAtMarketAction");
   }

   /**
    * List form; only this form's confirmationType and traderId reach the submission, since the
    * group and single-order paths pass CUSTOM and no trader id.
    */
   public CancelReplaceAtMarketAction(ObjectListView workingOrders, PreviewMode confirmationType, String traderId, OrderEvent eventSource) {
      super("CancelReplaceAtMarket");
      this.workingOrders = workingOrders;
      this.confirmationType = confirmationType;
      this.traderId = traderId;
      this.eventSource = eventSource;
      this.confirmationType = OrderUtils.enforceOrderPreview(this.confirmationType, eventSource, "CancelReplaceAtMarketAction");
   }

   // reported to the result listener: 1 when confirmed, 2 when declined or blocked
   int statusCode;

   {
      this.statusCode = 1;
   }

   @Override
   public Object perform(ResultListener result) {
      // A group flag or more than one working order counts as a bulk action; e.g. three working
      // orders make entireGroup true, so the account's entire-book restriction is checked first
      // and a refusal reports status 2 without submitting.
      boolean entireGroup = this.applyToEntireGroup || this.workingOrders != null && this.workingOrders.size() > 1;
      ObjectListView submitted;
      if (this.eventSource != null && entireGroup && !OrderUtils.checkEntireBookRestriction(this.eventSource.getAccount())) {
         if (result != null) {
            result.onResult(new ActionResult(this, 2, 0.0F, null));
         }

         return null;
      } else if (!FrameManager.getInstance().canReplaceOrders()) {
         if (result != null) {
            result.onResult(new ActionResult(this, 2, 0.0F, null));
         }

         return null;
      } else {
         OrderRecord groupRecord = null;
         if (this.applyToEntireGroup) {
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            // The trading mode comes from the event's account and falls back to the order's
            // account; it scopes the order-book lookup.
            TradingMode tradingMode = this.eventSource != null ? this.eventSource.getAccount().getOrder() : null;
            if (tradingMode == null && this.order != null) {
               tradingMode = this.order.getAccount().getOrder();
            }

            groupRecord = api.getOrderBookLine(this.order.getTag(OrderLinkType.ORDER_GROUP), tradingMode);
         }

         submitted = null;
         if (groupRecord != null) {
            OrderEntryAPI api = OrderEntryAPI.getInstance();
            TradingMode tradingMode = this.eventSource != null ? this.eventSource.getAccount().getOrder() : null;
            if (tradingMode == null && this.order != null) {
               tradingMode = this.order.getAccount().getOrder();
            }

            // The group's orders replace any list given earlier; if the group record holds more
            // tags than orders found, e.g. 5 tags but 3 orders, the user is asked whether to go on
            // with the 3.
            this.workingOrders = api.getOrdersBySymbol(groupRecord.getName(), tradingMode);
            if (groupRecord.getTags().size() > this.workingOrders.size()) {
               ConfirmationResult2 result2 = new ConfirmationResult2(this);
               // The answer is read right after this call, which relies on invokeAndWait returning
               // only once the dialog has closed.
               SwingUtils.invokeAndWait(new PartialCancelReplaceDialog(this, result2));
               if (!result2.accepted) {
                  if (result != null) {
                     // A declined partial replace reports the statusCode the dialog set, 2 when
                     // the user said No.
                     result.onResult(new ActionResult(this, this.statusCode, 1.0F, null));
                  }

                  return null;
               }
            }

            // Each path checks give-ups before submitting; a failed check has already shown its
            // error and reports status 2.
            if (GiveUpManager.getInstance().isEnabled() && !this.checkGiveUp(this.workingOrders)) {
               if (result != null) {
                  result.onResult(new ActionResult(this, 2, 0.0F, null));
               }

               return null;
            }

            // Forcing CUSTOM lets the user's saved setting decide whether a confirmation dialog
            // appears.
            submitted = this.submitCancelReplace(null, this.workingOrders, PreviewMode.CUSTOM, this.eventSource, null);
         } else if (this.order != null) {
            // The single order is wrapped in a one-item list so it goes through the same
            // submission as a group.
            ObjectList list = new ObjectList();
            list.add(this.order);
            ObjectListView singleOrder = list.getView();
            if (GiveUpManager.getInstance().isEnabled() && !this.checkGiveUp(singleOrder)) {
               if (result != null) {
                  result.onResult(new ActionResult(this, 2, 0.0F, null));
               }

               return null;
            }

            submitted = this.submitCancelReplace(null, singleOrder, PreviewMode.CUSTOM, this.eventSource, null);
         } else if (this.workingOrders != null) {
            if (GiveUpManager.getInstance().isEnabled() && !this.checkGiveUp(this.workingOrders)) {
               if (result != null) {
                  result.onResult(new ActionResult(this, 2, 0.0F, null));
               }

               return null;
            }

            submitted = this.submitCancelReplace(null, this.workingOrders, this.confirmationType, this.eventSource, this.traderId);
         }

         // Also reached when the submission returned null, e.g. after a declined confirmation; the
         // reported code is then whatever statusCode holds.
         if (result != null) {
            result.onResult(new ActionResult(this, this.statusCode, 1.0F, null));
         }

         return submitted;
      }
   }

   /**
    * Returns the result of OrderUtils.replaceOrders, or null when nothing is submitted: an empty
    * list, a declined or empty confirmation, a declined fat-finger check, a failed live
    * cross-warning check or any exception.
    */
   private ObjectListView submitCancelReplace(Component parent, ObjectListView toReplace, PreviewMode confirmationType, OrderEvent event, String traderId) {
      try {
         Component owner = parent;
         if (toReplace.size() == 0) {
            return null;
         }

         // NO_GUI skips sorting, the owner window and the confirmation dialog, and is passed on as
         // isGUIOn false.
         boolean isGUIOn = confirmationType != PreviewMode.NO_GUI;
         if (confirmationType != PreviewMode.NO_GUI) {
            if (owner == null) {
               owner = CVSApplication.getInstance().getActiveWindow2();
            }

            toReplace = OrderUtils.copyAndSort(toReplace, true);
            PropertyContainer settings = OrderEntrySettings.getInstance().getSettings();
            Boolean isConfirmationOn = (Boolean)settings.getProperty("Show confirmation for Cancel/Replace").getValue();
            // CUSTOM and any mode not listed keep the saved setting; PREVIEW forces the dialog and
            // NO_PREVIEW suppresses it.
            if (confirmationType == PreviewMode.CUSTOM) {
               isConfirmationOn = (Boolean)settings.getProperty("Show confirmation for Cancel/Replace").getValue();
            } else if (confirmationType == PreviewMode.PREVIEW) {
               isConfirmationOn = Boolean.TRUE;
            } else if (confirmationType == PreviewMode.NO_PREVIEW) {
               isConfirmationOn = Boolean.FALSE;
            }

            if (isConfirmationOn.booleanValue()) {
               ConfirmationResult2 confirmation = new ConfirmationResult2(this);
               SwingUtils.invokeAndWait(new CancelReplaceMarketDialog(this, toReplace, owner, confirmation));
               if (!confirmation.accepted) {
                  return null;
               }

               if (confirmation.orders == null || confirmation.orders.size() == 0) {
                  return null;
               }

               // The user may untick orders, so only the orders the dialog returns go on.
               toReplace = confirmation.orders;
            }
         }

         ObjectList marketOrders = new ObjectList(toReplace.size());
         for (CVSOrder info : (Iterable<CVSOrder>) toReplace) {
            marketOrders.add(OrderFactory.fromState(info, Double.NaN, OrderType.MKT));
         }

         ObjectList CVSBag = new ObjectList();
         ObjectList pairs = new ObjectList(toReplace.size());
         TradingMode tradingMode = null;
         for (CVSOrder order : (Iterable<CVSOrder>) toReplace) {
            // Null entries and orders that are neither workable nor pending get no replacement and
            // are left out of every check.
            if (order == null || !OrderStatusHelper.isWorkableOrPending(order)) {
               continue;
            }

            AccountDescription acc = order.getAccountRef();
            // The first order with an account sets the trading mode for the cross-warning check;
            // with none, the controller's current mode is used.
            if (tradingMode == null && order.getAccount() != null) {
               tradingMode = order.getAccount().getOrder();
            }

            // Each replacement is a market copy with NaN price; the old state is kept beside it in
            // ReplaceOrderInfo, and the order/replacement pair feeds the fat-finger and
            // cross-warning checks.
            MultiLegOrder lOrd = OrderFactory.fromState(order, Double.NaN, OrderType.MKT);
            MultiLegOrder lOrdOld = OrderFactory.fromState(order);
            CVSBag.add(new ReplaceOrderInfo(order, lOrdOld, lOrd, acc));
            pairs.add(new Pair2(order, lOrd));
         }

         ConfirmationResult2 confirmation2 = this.checkFatFinger(parent, pairs.getView(), true);
         if (!confirmation2.accepted) {
            return null;
         }

         if (tradingMode == null) {
            tradingMode = OrderEntryController.getInstance().getTradingMode();
         }

         // Cross warnings run only in LIVE mode and use the action's own preview mode; refusing
         // them sets status 2.
         if (tradingMode == TradingMode.LIVE && !CrossWarningsUtility.checkCrossWarningsForOrders(pairs.getView(), this.confirmationType)) {
            this.statusCode = 2;
            return null;
         }

         return OrderUtils.replaceOrders(CVSBag.getView(), null, event, traderId, isGUIOn);
      } catch (Throwable e) {
         OrderEntryNotificator.getInstance().showError("Exception caught \nYour order has not been cancel/replaced \n" + e.getMessage());
         ErrorReporter.report(e, this.getClass());
         return null;
      }
   }

   /**
    * Accepted stays true unless fat-finger protection is available, switched on and declined by
    * the user; an empty list or any exception, including a missing setting value, also accepts.
    */
   private ConfirmationResult2 checkFatFinger(Component parent, ObjectListView list, boolean showImmediately) {
      ConfirmationResult2 result = new ConfirmationResult2(this);
      result.accepted = true;

      try {
         if (!OrderEntrySettings.getInstance().isFatFingerAvailable()) {
            return result;
         } else if (!(Boolean) OrderEntrySettings.getInstance().getValue("Fat Finger protection")) {
            return result;
         } else if (list != null && list.size() != 0) {
            ObjectList pairs = new ObjectList(list.size());
            for (Pair2 pair : (Iterable<Pair2>) list) {
               // Null pairs and orders without an account are left out of the check.
               if (pair != null) {
                  CVSOrder order = (CVSOrder)pair.getKey();
                  MultiLegOrder lOrd = (MultiLegOrder)pair.getValue();
                  if (lOrd != null && order != null && order.getAccount() != null) {
                     pairs.add(new Pair2(order.getAccount(), lOrd));
                  }
               }
            }

            result.accepted = OrderUtils.confirmFatFinger(parent, this, pairs, showImmediately);
            return result;
         } else {
            return result;
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "exception for Fat Finger check in CancelReplaceAtMarketAction");
         return result;
      }
   }

   /**
    * Returns false only when some give-up order is not ready and its status has a name, after
    * scheduling an error dialog with that name; disabled give-ups, a null or empty list and
    * exceptions all return true.
    */
   private boolean checkGiveUp(ObjectListView list) {
      try {
         if (!GiveUpManager.getInstance().isEnabled()) {
            return true;
         } else if (list == null) {
            return true;
         } else if (list.size() == 0) {
            return true;
         } else {
            ActionStatus as = null;

            for (CVSOrder order : (Iterable<CVSOrder>) list) {
               if (order.hasContingency(OrderFeature.GIVE_UP)) {
                  ActionStatus temp = GiveUpFills.createGiveUpForOrder("CancelReplaceAtMKT", order);
                  // Only the last not-ready status is kept, so with two failing orders only the
                  // later one's message is shown.
                  if (!temp.getReady()) {
                     as = temp;
                  }
               }
            }

            if (as == null || as.getReady() || as.getName() == null) {
               return true;
            } else {
               String errorMessage = as.getName();
               SwingUtils.invokeNowOrLater(new ErrorDialogTask(this, errorMessage));
               return false;
            }
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "exception at give-up validation for CXL/R at MKT action");
         return true;
      }
   }

   @Override
   public String toString() {
      // Lists only the fields that are set; applyToEntireGroup is printed only alongside an order.
      StringBuffer sb = new StringBuffer();
      sb.append(this.getName());
      sb.append("[actionNr= ");
      sb.append(this.getActionId());
      sb.append("; ");
      if (this.eventSource != null) {
         sb.append("eventSource= ");
         sb.append(this.eventSource);
         sb.append("; ");
      }

      if (this.order != null) {
         sb.append("order= ");
         sb.append(this.order);
         sb.append("; ");
         sb.append("applyToEntireGroup= ");
         sb.append(this.applyToEntireGroup);
         sb.append("; ");
      }

      if (this.workingOrders != null) {
         sb.append("workingOrders= ");
         sb.append(this.workingOrders);
         sb.append("; ");
      }

      if (this.confirmationType != null) {
         sb.append("confirmationType= ");
         sb.append(this.confirmationType);
         sb.append("; ");
      }

      if (this.traderId != null) {
         sb.append("traderId= ");
         sb.append(this.traderId);
         sb.append("; ");
      }

      sb.append("]");
      return sb.toString();
   }
}
