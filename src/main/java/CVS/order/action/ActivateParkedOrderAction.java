/*
 * Activates parked orders after the user confirms them. perform checks for an active account, an
 * order entry connection and, with several orders, the entire-book restriction, then reports the
 * outcome of activateOrders to the listener. activateOrders runs a dialog task and waits for it,
 * then hands each chosen order to the paper or live orders manager according to its account's
 * trading mode. The dialog tasks answer through a shared ActivationResult.
 */
package CVS.order.action;

import CVS.FeatureGate;
import CVS.collections.ObjectListView;
import CVS.r.order.MessageView;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.Account;
import CVS.orderentry2.OrdersManager;
import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

/**
* ActivateParkedOrderAction is an Action as specified by the class Action2 for activating parked
* orders.
*/
class ActivateParkedOrderAction extends OrderAction {

  private ObjectListView orders;

  /**
   * May be null; supplies the account for the book restriction check and goes with each
   * activation.
   */
  private OrderEvent eventSource;


  /**
  * constructor for ActivateParkedOrderAction
  *
  * Parameters:
  *        orders - The orders to activate
  *        eventSource - originating event, if any
  */
  public ActivateParkedOrderAction(ObjectListView orders, OrderEvent eventSource) {
      super("Activate Parked Order");
      this.orders = orders;
      this.eventSource = eventSource;
  }

  /**
  * execute(ResultListener) activates the orders and notifies the listener,
  * if any, when the action has completed or has failed.
  *
  * Parameters:
  *      listener - callback for action completion or failure notification, may be null
  *
  * Returns:
  *      false if the book restriction check fails, otherwise null
  */
  @Override
  public Object perform(ResultListener listener)
  {
    if( !FeatureGate.hasActiveAccount() ) {
      if( listener != null ) {
        listener.onResult( new ActionResult(this, 2, 0f, null) );
      }
      return null;
    }
    if (!OrderUtils.isConnectedToOrderEntry()) {
        // The warning runs as its own task; the listener hears of the failure without waiting for
        // it.
        ThreadSupport.invokeNowOrLater( new NotConnectedWarning2(this) );
        if( listener != null ) {
          listener.onResult( new ActionResult(this, 2, 0f, null) );
        }
        return null;
    }
    MessageView bookForMode = null;
    if (eventSource != null) {
        bookForMode = eventSource.getAccount();
    }
    // Checked only with an event account and two or more orders; on failure Boolean false is
    // returned and the listener is not called.
    if (bookForMode != null && orders != null && orders.size() > 1 && !OrderUtils.checkEntireBookRestriction(bookForMode)) {
        return false;
    }

    boolean success = false;
    try {
      success = activateOrders( orders );
    }
    catch( Throwable t ) {
      ErrorReporter.report(t, getClass() );
    }
    if( listener != null ) {
      float percent = 0f;
      int code = 2;
      if( success ) {
        percent = 1.0f;
        code = 1;
      }
      listener.onResult( new ActionResult(this,code,percent,null) );
    }
    return null;
  }

   private boolean activateOrders( ObjectListView orders ) {

       ActivationResult result = new ActivationResult(this);

       if( orders.size() > 1 ) {
           ThreadSupport.invokeAndWait( new OrderSelectionDialogTask(this, orders, result) );
           // A cancelled dialog or an empty selection activates nothing; otherwise the selection
           // replaces the list, so picking 2 of 3 orders activates just those 2.
           if( result.done == false ) return false;

           if( result.orders == null || result.orders.size() == 0 ) return false;
           orders = result.orders;
       }
       else {
           CVSOrder order = (CVSOrder)orders.first();

           // Zero or one order lands here; a null first entry returns false.
           if( order == null )
               return false;

           String message = null;

           // Only parked orders get the question text; other orders give the panel a null title.
           if( OrderStatusHelper.isParked( order ) ) {
               message = "Are you sure you want to activate this order?";
           }

           ThreadSupport.invokeAndWait( new ActivateOrderDialogTask(this, message, order, result) );
           if( result.done == false ) return false;
       }

       // A missing book leaves its manager null, and orders of that mode are then skipped without
       // error.
       Account bookPaper = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);
       OrdersManager managerPaper = (bookPaper != null) ? bookPaper.getOrdersManager() : null;
       Account bookLive = OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE);
       OrdersManager managerLive = (bookLive != null) ? bookLive.getOrdersManager() : null;

       for( CVSOrder order : (Iterable<CVSOrder>) orders )
       {
           if( order.getAccount().getOrder() == TradingMode.PAPER ) {
               if( managerPaper != null ) {
                   managerPaper.activateParkedOrder( order, eventSource ) ;
               }
           } else {
               if( managerLive != null ) {
                   managerLive.activateParkedOrder( order, eventSource ) ;
               }
           }
       }

       // Both dialog branches returned when done was false, so this is true here.
       return result.done;
   }

  /**
  * toString method of the object.
  *
  *      @return     a String representation of this object.
  */
  @Override
  public String toString(){
    StringBuffer buf = new StringBuffer();

    buf.append(getName());
    buf.append("[actionNr= ");
    buf.append( getActionId() );
    buf.append("; ");
    buf.append("orders= ");
    buf.append(orders);
    buf.append("; ");
    buf.append("eventSource= ");
    buf.append(eventSource);
    buf.append("; ");
    buf.append("]");

    return buf.toString();
  }
}
