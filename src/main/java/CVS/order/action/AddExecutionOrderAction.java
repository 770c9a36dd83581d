/*
 * Builds an execution order from a care order and submits a place-order action for it. perform
 * requires an active account and an order entry connection, runs addOrder, and reports success or
 * failure to the listener as code 1 or 2. addOrder copies the care order and strips its execution
 * mode, parked feature and exchange. It then sizes the copy to the remaining quantity and picks
 * the preview mode.
 */
package CVS.order.action;

import CVS.FeatureGate;
import CVS.ProductConfig;
import CVS.r.order.MultiLegOrder;
import CVS.accounts.combo.PreviewMode;
import CVS.order.ExecutionMode;
import CVS.order.OrderFeature;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderFactory;
import CVS.orderentry.PendingOperation;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;
import CVS.action.Action2;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

/**
* AddExecutionOrderAction is an Action as specified by the class Action2 for
* adding an execution order to a care order.
*/
public class AddExecutionOrderAction extends OrderAction {

    /**
     * May be null, in which case addOrder returns false and the listener gets code 2.
     */
    private CVSOrder careOrder;
    private OrderEvent eventSource;

    /**
     * Add an execution order that matches the given care order
     */
    public AddExecutionOrderAction(final CVSOrder careOrder, final OrderEvent eventSource)
    {
        super("AddExecutionOrderAction");
        this.careOrder = careOrder;
        this.eventSource = eventSource;
    }

  /**
  * {@inheritDoc}
  */
  @Override
  public Object perform(ResultListener listener) {
      if( !FeatureGate.hasActiveAccount() ) {
        if( listener != null ) {
          listener.onResult( new ActionResult(this, 2, 0f, null) );
        }
        return null;
      }

      if (!OrderUtils.isConnectedToOrderEntry()) {
          ThreadSupport.invokeNowOrLater( new AddExecutionOrderNotConnectedWarning(this) );
          if( listener != null ) {
            listener.onResult( new ActionResult(this, 2, 0f, null) );
          }
          return null;
      }

      boolean success = false;
      try {
        success = addOrder();
      }
      catch( Throwable t ) {
        // The report names the care order, and success stays false.
        ErrorReporter.report(t, getClass(), "Exception for AddExecutionOrderAction on careOrder " + careOrder );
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

   private boolean addOrder() {

       if (careOrder == null)
           return false;

       // create exe from care
       MultiLegOrder exeOrder = OrderFactory.fromState(careOrder);
       // clear out the order type
       exeOrder.setExecutionMode((ExecutionMode) null);
       // The copy starts with the care order's features, so PARKED is removed from it.
       exeOrder.removeAccount(OrderFeature.PARKED);

       // the care id is carried in the comment
       exeOrder.setComment( careOrder.getTag(OrderLinkType.CARE_ID) );
       // Sized to what is still open on the care order, e.g. a remaining 60 gives a quantity of
       // 60.
       exeOrder.setCurrentLegQuantity( careOrder.getRemainingQty() );
       exeOrder.setExchange(null);

       PendingOperation op = new PendingOperation(exeOrder, (byte) 9, careOrder);

       PreviewMode mode = OrderUtils.getPlaceOrderMode();
       // Outside console or servlet builds, a null, NO_GUI or NO_PREVIEW mode becomes PREVIEW, so
       // such builds always preview; console or servlet builds keep the configured mode, even
       // null.
       if (!ProductConfig.isConsoleOrServlet()
              && (mode == null || mode == PreviewMode.NO_GUI  || mode == PreviewMode.NO_PREVIEW)) {
          mode = PreviewMode.PREVIEW;
       }

       // The event is dismissed and given the care order as payload before the action is created
       // with it.
       if (eventSource != null) {
          eventSource.dismiss(true);
          eventSource.setPayload(careOrder);
       }

       Action2 action = OrderActionFactory.createAction(mode, careOrder.getAccountRef(), exeOrder, op, eventSource);
       OrderEntryAPI.getInstance().getSession().submit(action, null);

       // True means the action was submitted, not that the order was placed.
       return true;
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
    buf.append("careOrder= ");
    buf.append( careOrder );
    buf.append("; ");
    buf.append("eventSource= ");
    buf.append(eventSource);
    buf.append("; ");
    buf.append("]");

    return buf.toString();
  }

}
