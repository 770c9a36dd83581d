/*
 * Rejects one care order with a given reason by applying CareAction.REJECT_CARE_ORDER on the
 * trading session of the order's account. perform gates the call: without an active account, or
 * without an order entry connection (which also queues a warning popup), it reports state 2 and
 * stops. Otherwise it runs rejectCareOrder and maps its boolean to state 1 with quality 1.0 or
 * state 2 with quality 0.0. Failures inside are reported rather than thrown, so the caller learns
 * of them only through the listener.
 */
package CVS.order.action;

import CVS.FeatureGate;
import CVS.r.order.MessageView;
import CVS.r.api.SessionException;
import CVS.order.CareAction;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryNotificator;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.Account;
import CVS.orderentry2.OrderActionInfo;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.TradingSession;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

/**
 * Action to reject care order.
 *
 */
public class RejectCareOrderAction extends OrderAction {

   private CVSOrder order;
   private String rejectReason;
   private OrderEvent eventSource;

   public RejectCareOrderAction(CVSOrder order, String rejectReason, OrderEvent eventSource) {
      super("RejectCareOrder");
      this.order = order;
      this.rejectReason = rejectReason;
      this.eventSource = eventSource;
   }

   @Override
   public Object perform(ResultListener resultListener) {
      if (!FeatureGate.hasActiveAccount()) {
         if (resultListener != null) {
            resultListener.onResult(new ActionResult(this, 2, 0.0f, null));
         }
         return null;
      }

      // check for the availability of order placement API
      if (OrderUtils.isConnectedToOrderEntry() == false) {
         // The popup goes through SwingUtils.invokeNowOrLater instead of being executed here, and
         // the failure result is sent right after it is queued.
         SwingUtils.invokeNowOrLater(new NotConnectedWarning(this));
         if (resultListener != null) {
            resultListener.onResult(new ActionResult(this, 2, 0.0f, null));
         }
         return null;
      }

      boolean success = false;
      try {
         success = this.rejectCareOrder();
      } catch (final Throwable ex) {
         // Catches anything rejectCareOrder lets escape, so success stays false and the listener
         // still gets state 2.
         ErrorReporter.report(ex, this.getClass(), "Exception for RejectCareOrderAction on order " + this.order);
      }

      if (resultListener != null) {
         float execQuality = success ? 1.0f : 0.0f;
         int execState = success ? 1 : 2;
         resultListener.onResult(new ActionResult(this, execState, execQuality, null));
      }
      return null;
   }

   /**
    * @return true if reject is successful
    */
   private boolean rejectCareOrder() {
      // A null order yields false at once, before any book lookup.
      if (this.order == null) {
         return false;
      }

      // get the trading session for this account's trading mode
      final MessageView account = this.order.getAccount();
      final TradingMode mode = account.getOrder();
      final Account destBook = OrderEntryAPI.getInstance().getBookForMode(mode);
      // The session comes from the book that matches the account's trading mode; if no such book
      // exists it stays null.
      final TradingSession session = destBook != null ? destBook.getSession(account) : null;

      try {
         // now, submit the care order action
         final OrderActionInfo orderActionInfo = new OrderActionInfo(this.eventSource);
         // The OrderActionInfo wraps the originating event and is passed to the session together
         // with the reject reason.
         session.applyAction(this.order, CareAction.REJECT_CARE_ORDER, this.rejectReason, orderActionInfo);
         return true;
      } catch (final SessionException e) {
         ErrorReporter.report(e, this.getClass(), "RejectCareOrderAction exception for " + this.order);
         // A SessionException also shows a communication error for the order's account; any other
         // throwable is only reported.
         OrderEntryNotificator.getInstance().showCommunicationError(e, this.order.getAccountRef(), "reject care order");
      } catch (final Throwable ex) {
         ErrorReporter.report(ex, this.getClass(), "RejectCareOrderAction exception for " + this.order);
      }
      return false;
   }

   @Override
   public String toString() {
      final StringBuffer sb = new StringBuffer();
      sb.append(this.getName());
      sb.append("[actionNr= ");
      sb.append(this.getActionId());
      sb.append("; ");
      sb.append("order= ");
      sb.append(this.order);
      sb.append("; ");
      sb.append("rejectReason= ");
      sb.append(this.rejectReason);
      sb.append("; ");
      sb.append("eventSource= ");
      sb.append(this.eventSource);
      sb.append("; ");
      sb.append("]");

      return sb.toString();
   }
}
