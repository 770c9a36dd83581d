package CVS.order.action;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.r.order.MultiLegOrder;
import CVS.accounts.combo.PreviewMode;
import CVS.order.text.OrderEntryUtilities;
import CVS.order.OrderFeature;
import CVS.i18n.Messages;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderFactory;
import CVS.orderentry.PendingOperation;
import CVS.clearing.firms.GiveUpManager;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderEntry;
import CVS.orderentry.watermark.FrameManager;
import CVS.util.ThreadSupport;
import CVS.action.Action2;
import CVS.action.ActionResult;
import CVS.action.ResultListener;

/**
* AddToPositionAction is an Action as specified by the class Action2 for
* adding to positions.
*/
class AddToPositionAction extends OrderAction {

  /**
   * Each constructor sets one of positions and position. Only the multi-position constructor sets
   * title.
   */
  private ObjectListView positions;
  private ObjectListView position;
  private PreviewMode    orderType;
  private String  title;
  private OrderEvent eventSource;

  /**
  * constructor for AddToPositionAction
  *
  * Parameters:
  *        positions - The positions to add
  *        orderType - Indicates whether the order that results from
  *          executing this action will be placed with preview,
  *          without preview, or using custom order.
  *          If null, use CUSTOM
  *        eventSource - originating event, if any
  */
  public AddToPositionAction(ObjectListView positions, PreviewMode orderType, String title, OrderEvent eventSource) {
      super("AddToPosition");
      this.positions = positions;
      this.orderType = orderType;
      this.title = title;
      this.eventSource = eventSource;
      // enforceOrderPreview adjusts the mode here, before execute resolves null and CUSTOM.
      this.orderType = OrderUtils.enforceOrderPreview(this.orderType, this.eventSource, "AddToPositionAction");
  }

  /**
  * constructor for a single order
  *
  * Parameters:
  *        position - The position to add
  *        orderType - Indicates whether the order that results from
  *          executing this action will be placed with preview,
  *          without preview, or using custom order.
  *          If null, use CUSTOM
  *        eventSource - originating event, if any
  */
  public AddToPositionAction(ObjectListView position, PreviewMode orderType, OrderEvent eventSource) {
      super("AddToPosition");
      this.position = position;
      this.orderType = orderType;
      this.eventSource = eventSource;
      this.orderType = OrderUtils.enforceOrderPreview(this.orderType, this.eventSource, "AddToPositionAction");
  }

  /**
  * execute(ResultListener) adds to the positions and notifies the listener,
  * if any, when the action has completed or has failed.
  *
  * Parameters:
  *      listener - callback for action completion or failure notification, may be null
  *
  * Returns:
  *      false if orders cannot be placed, otherwise null
  */
  @Override
  public Object perform(ResultListener listener)
  {
    // If orderType is not passed on, use default type
    if (orderType == null) {
      orderType = PreviewMode.CUSTOM;
    }

    // Decode custom order type
    if (orderType == PreviewMode.CUSTOM) {
      orderType = OrderUtils.getPlaceOrderMode();
    }

    // Only the single-position constructor leaves title null, so it gets the default title.
    if (title == null) {
        title = Messages.getMessage("OrderEntry", "Add to Position");
    }

    // When orders cannot be placed, Boolean false is returned and the listener is not called.
    if( FrameManager.getInstance().canPlaceOrders() == false ) return false;

    boolean addPosition = false;
    if (this.positions != null) {
      addPosition = addPosition(orderType, this.positions, title, eventSource);
    }

    // If both lists were set, the single-position result would replace the other, but neither
    // constructor sets both.
    if (this.position != null) {
        addPosition = addSinglePosition( orderType, this.position, title, eventSource );
    }

    if( listener != null ) {
      int mask = 1;
      int code = 2;
      if( addPosition ) code = 1;
      listener.onResult( new ActionResult(this,code,mask,null) );
    }
    return null;
  }

  /**
   * Handles the list from the multi-position constructor. A lone fill with both a give-up firm id
   * and a give-up account counts as a give-up fill and needs no extra confirmation. When give-up
   * is enabled, any other list must pass confirmGiveUpFills, and declining ends the action.
   */
  private boolean addPosition(PreviewMode orderType, ObjectListView positions, String title, OrderEvent eventSource) {

      boolean giveUpFill = false;
      if (GiveUpManager.getInstance().isEnabled() && positions != null) {
          if (positions.size() == 1 && positions.first() instanceof FilledOrder) {
              FilledOrder tmpFill = (FilledOrder)positions.first();
              giveUpFill = (tmpFill.getGiveupFirmId() != null && tmpFill.getGiveupAccount() != null);
          }

          if (!giveUpFill) {
              if (!GiveUpFills.confirmGiveUpFills("AddToPositionAction", orderType, positions)) {
                  return false;
              }
          }
      }

      // The event is marked quiet, confirmed and not cancelled, with the unfiltered list as
      // payload, before any order is built.
      if (eventSource != null) {
          eventSource.setQuiet(true);
          eventSource.setCancelled(false);
          eventSource.setConfirmed(true);
          eventSource.setPayload(positions);
      }

      // filter out flagged positions
      ObjectList filteredList = OrderUtils.filterFlaggedOrders(positions);
      boolean placed = addToOrders(orderType, filteredList.getView(), eventSource, title, giveUpFill);

      // The filtered list is released only after the result is taken, because its view is used
      // while placing.
      filteredList.release();

      return placed;
  }

   private boolean addToOrders(PreviewMode orderType, ObjectListView positions, OrderEvent eventSource, String title, boolean isGiveUpFill)
   {
       // An empty filtered list, for example when every position was flagged, shows the
       // no-position warning with the action title as window title.
       if( positions.size() < 1 ) {
           ThreadSupport.invokeNowOrLater( new NoPositionWarning2(this, title) );
           return false;
       }

       if( positions.size() == 1 ) {
           OrderEntry position = (OrderEntry)positions.first();

           if (eventSource != null) {
               eventSource.setPayload(position);
           }

           MultiLegOrder order = OrderFactory.buildOrder(position, (byte) 3);
           if (order == null)
               return false;

           // only give-up fills keep their give-up details
           if( GiveUpManager.getInstance().isEnabled() ) {
               // When give-up is enabled, an order without a give-up fill loses the give-up
               // feature, staging id and external ref. A give-up fill that keeps the feature must
               // still pass checkGiveUpFill.
               if( !isGiveUpFill ) {
                   order.removeAccount(OrderFeature.GIVE_UP);
                   order.setStagingId( null );
                   order.setExternalRef( null );
               }
               else if (order.hasAccount(OrderFeature.GIVE_UP) && position instanceof FilledOrder
                     && !GiveUpFills.checkGiveUpFill("AddToPositionAction", (FilledOrder)position)) {
                   return false;
               }
           }

           // True means only that the action was submitted to the session.
           PendingOperation op = new PendingOperation(order, (byte) 5, position);
           Action2 action = OrderActionFactory.createAction(orderType, position.getAccount(), order, op, eventSource);
           OrderEntryAPI.getInstance().getSession().submit(action, null);
           return true;
       }
       else {
           // more than one position is not handled here
           return false;
       }
   }

   /**
    * Handles the list from the single-position constructor. The only entry is used, and it must be
    * a CVSOrder.
    */
   private boolean addSinglePosition( PreviewMode orderType, ObjectListView positions, String title, OrderEvent eventSource ) {

       if( positions.size() == 1 ) {
           CVSOrder position = (CVSOrder)positions.first();

           //protection check
           if (!OrderEntryUtilities.isCancelBlocked(position.getAccountRef()))
               return false;

           // Reached only when isCancelBlocked returned true for the order's account.
           if (eventSource != null) {
               eventSource.setPayload(position);
           }

           MultiLegOrder order = OrderFactory.buildFromState(position, Double.NaN, null, (byte) 3);
           if( order == null ) return false;

           // Legs are scaled only for a multi-leg order whose contract forces a spread. Otherwise
           // the current leg gets the filled quantity.
           if( order.getLegCount() > 1 && canAddToPosition(position) == true )
           {
               for( int i = 0; i < order.getLegCount(); i++ ) {
                   // scale the leg by the filled share of the remaining quantity
                   if (order.getLegQuantity(i) >= position.getRemainingQty() && position.getRemainingQty() > 0) {
                       // A leg at least as large as a positive remaining quantity keeps its ratio:
                       // leg 20, remaining 10, filled 4 gives 20 / 10 * 4 = 8. A smaller leg, or
                       // zero remaining, is set to the filled quantity.
                       order.setLegQuantity(i, (order.getLegQuantity(i) / position.getRemainingQty()) * position.getFilledQty());
                   } else {
                       order.setLegQuantity(i, position.getFilledQty());
                   }
               }
           }
           else {
               order.setCurrentLegQuantity(position.getFilledQty() );
           }

           PendingOperation op = new PendingOperation(order, (byte) 5, position);

           Action2 action = OrderActionFactory.createAction(orderType, position.getAccountRef(), order, op, eventSource);
           OrderEntryAPI.getInstance().getSession().submit(action, null);
           return true;
       }
       else {
           // more than one position is not handled here
           return false;
       }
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
    buf.append("positions= ");
    buf.append(positions);
    buf.append("; ");
    buf.append("eventSource= ");
    buf.append(eventSource);
    buf.append("; ");
    buf.append("]");

    return buf.toString();
  }

  /**
   * False when OrderEntryAPI has no instance. Otherwise reports whether a spread is forced for the
   * order's account and contract.
   */
  private static boolean canAddToPosition(CVSOrder order) {
      boolean spread = false;
      OrderEntryAPI api = OrderEntryAPI.getInstance();
      if (api != null)
        spread = OrderEntryFactory.shouldForceSpread(order.getAccountRef(), order.getContract());
      return spread;
  }
}
