/*
 * Simulates an order-entry venue for backtests. placeOrder, replaceOrder and cancelOrder only
 * queue requests in the pending, replacing and canceling registries and return an immediate
 * acknowledgement. processPendingOrders, processReplacingOrders and processCancelingOrders later
 * apply those requests and publish each state change to the OrderListener2. The processing steps
 * store a new CVSOrder copy under the order's id in allOrders instead of changing the stored one,
 * so allOrders holds the latest state. setup must supply the PriceRangeManager first, because its
 * counters timestamp orders and tag log lines, and onFill records fills computed elsewhere.
 */
package CVS.H.a.quote;

import CVS.LifecycleObject;
import CVS.algo.AlgoLogger;
import CVS.algo.BacktestParams;
import CVS.H.order.bridge.Initiator;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.TimeOffsets;
import CVS.r.api.ErrorCode;
import CVS.r.api.SessionException;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderStatus;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderLinkType;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.q.u.orderresults.ReplaceOrderInfo;
import CVS.util.ErrorReporter;

class OrderManager extends LifecycleObject {

   private OrderListener2 listener;
   private AlgoLogger logger;
   /**
    * Supplies per-contract counters used as order source times and as update ids in log lines; set
    * by setup.
    */
   private PriceRangeManager clock;

   /**
    * Working orders (new, replacing, partially filled) keyed by order id; this is what
    * getNewOrders exposes.
    */
   private ObjectRegistry newOrders;
   /**
    * Placed orders in PENDING_NEW state waiting for processPendingOrders, keyed by order id.
    */
   private ObjectRegistry pendingOrders;
   /**
    * ReplacePair entries keyed by the original order's id, waiting for processReplacingOrders.
    */
   private ObjectRegistry replacingOrders;
   /**
    * PENDING_CANCEL copies keyed by order id, waiting for processCancelingOrders; an existing
    * entry makes a second cancel of the same id fail.
    */
   private ObjectRegistry cancelingOrders;
   /**
    * Latest copy of every known order by id, including canceled and filled ones.
    */
   private ObjectRegistry allOrders;
   /**
    * Each place or replace consumes one value, giving ids backtest_0, backtest_1 and so on.
    */
   private int orderCounter;



   //*****************************************************************************************************************
   public OrderManager( OrderListener2 listener, AlgoLogger logger){
      this.listener = listener;
      this.logger = logger;
      this.newOrders = new ObjectRegistry();
      this.pendingOrders = new ObjectRegistry();
      this.replacingOrders = new ObjectRegistry();
      this.cancelingOrders = new ObjectRegistry();
      this.allOrders = new ObjectRegistry();
      this.orderCounter = 0;
   }


   //*****************************************************************************************************************
   public void setup( BacktestParams settings, PriceRangeManager clock){
      this.clock = clock;
   }


   //*****************************************************************************************************************
   @Override
   public void release(){
      if( isReleased2() ){
         return;
      }
      this.allOrders.release();
      this.newOrders.release();
      this.pendingOrders.release();
      this.replacingOrders.clear();
      this.cancelingOrders.release();
      this.clock = null;
      this.logger = null;
      this.listener = null;
      super.release();
   }


   /** @return ObjectListView of new orders.
    * (new, replacing, partially filled) */
   //*****************************************************************************************************************
   public ObjectListView getNewOrders() {
      return this.newOrders.getOrderedValues();
   }

   /** Looks up an order by id: pending, canceling, replacing, then all known orders. */
   //*****************************************************************************************************************
   public CVSOrder findOrder( String id ) {
      CVSOrder t;
      t = (CVSOrder)this.pendingOrders.get( id );
      if( t != null ) {
         return t;
      }
      t = (CVSOrder)this.cancelingOrders.get( id );
      if( t != null ) {
         return t;
      }
      // replacingOrders is keyed by the original id, and a replacement is not in allOrders until
      // processReplacingOrders runs, so a pending replacement can only be found by scanning the
      // pairs for the replacement's id.
      synchronized( this.replacingOrders ){
         if( this.replacingOrders.size() > 0 ){
            for (ReplacePair pair : (Iterable<ReplacePair>) this.replacingOrders.getOrderedValues()) {
               if (pair.replacement.getThisOrderId().equals(id)) {
                  return pair.replacement;
               }
            }
         }
      }
      t = (CVSOrder)this.allOrders.get( id );
      return t;
   }


   //*****************************************************************************************************************
   public OrderPlacedInfo placeOrder( AccountDescription account, MultiLegOrder order, Initiator initiator){
      OrderPlacedInfo result = null;
      try {
         // The counter is bumped while the id is built, so a counter of 3 yields "backtest_3" and
         // leaves 4, even if a later step throws.
         String orderId = "backtest_" + this.orderCounter++;
         CVSOrder pendingOrder = new CVSOrder( order );
         pendingOrder.setAccountRef( account );
         pendingOrder.setState( OrderStatus.PENDING_NEW );
         pendingOrder.setTag( OrderLinkType.THIS_ORDER, orderId);
         Timestamp2 t2_;
         t2_ = new Timestamp2( order.getCurrentLegSecurity() );
         // The source time is the clock's count for the leg's contract, adjusted by that
         // contract's time offset.
         t2_.setMillis(TimeOffsets.applyContractOffset(this.clock.getCountFor(order.getCurrentLegSecurity()), order.getCurrentLegSecurity()));
         pendingOrder.setSourceTime(t2_);
         // updateId is used only in the log line.
         long updateId = this.clock.getSecondCountFor(order.getCurrentLegSecurity());
         logEvent("OE - pending new: " + pendingOrder + " at update id: " + updateId);
         // The order waits in pendingOrders until processPendingOrders promotes it, while its
         // entry in allOrders lets replace and cancel find it at once.
         this.pendingOrders.put(orderId, pendingOrder);
         this.allOrders.put(orderId, pendingOrder);
         result = new OrderPlacedInfo( pendingOrder, order, account, null);
      }
      catch( Throwable ex){
         logEvent( "OE - cannot place order: " + order);
         result = new OrderPlacedInfo(null, order, account, ErrorCode.INTERNAL_ERROR, "Could not place the specified order");
      }
      return result;
   }


   //*****************************************************************************************************************
   public OrderReplacedInfo replaceOrder( AccountDescription account, CVSOrder original, MultiLegOrder order, Initiator initiator){
      OrderReplacedInfo result = null;
      try {
         // Checks the stored copy, not the caller's object, so replaceability reflects the latest
         // known state.
         CVSOrder o = (CVSOrder)this.allOrders.get( original.getThisOrderId());
         if( o != null ) {
            if (isReplaceable(o)) {
               String orderId = "backtest_" + this.orderCounter++;
               ReplaceOrderInfo info = new ReplaceOrderInfo(original, order, account);
               CVSOrder pendingReplacement = new CVSOrder(order);
               pendingReplacement.setAccountRef(account);
               pendingReplacement.setState(OrderStatus.PENDING_REPLACING);
               pendingReplacement.setTag(OrderLinkType.THIS_ORDER, orderId);
               Timestamp2 t2_ = new Timestamp2(order.getCurrentLegSecurity());
               t2_.setMillis(TimeOffsets.applyContractOffset(this.clock.getCountFor(order.getCurrentLegSecurity()), order.getCurrentLegSecurity()));
               pendingReplacement.setSourceTime(t2_);
               // The replacement is held only in this pair, keyed by the original id, so the
               // original stays working until processReplacingOrders swaps them.
               ReplacePair op = new ReplacePair(this);
               op.original = o;
               op.replacement = pendingReplacement;
               this.replacingOrders.put(original.getThisOrderId(), op);
               logEvent("OE - pending replacement: " + original + " with: " + order);
               result = new OrderReplacedInfo(
                      pendingReplacement, info.getOriginalOrderText(), orderId, account, info.getNewOrder(), info.getOldOrder());
            } else {
               logEvent("OE - cannot replace: " + original + " with: " + order);
               result = new OrderReplacedInfo(
                      null, original.getThisOrderId(), null, account,
                      ErrorCode.CANCEL_REPLACE_NOT_ALLOWED_BY_ORDER_TYPE, "Cannot replace order", "Backtest");
            }
         } else {
            // A missing original also reports CANCEL_REPLACE_NOT_ALLOWED_BY_ORDER_TYPE, with its
            // own message.
            logEvent( "OE - original order not found: " + original + " replacing with: " + order);
            result = new OrderReplacedInfo(
                   null, original.getThisOrderId(), null, account,
                   ErrorCode.CANCEL_REPLACE_NOT_ALLOWED_BY_ORDER_TYPE, "Original order not found", "Backtest");
         }
      }
      catch( Throwable ex){
         logEvent( "OE - cannot replace order: " + original + " with: " + order);
         result = new OrderReplacedInfo(
                null, original.getThisOrderId(), null, account,
                ErrorCode.INTERNAL_ERROR, "Could not replace the specified order", "Backtest");
      }
      return result;
   }


   //*****************************************************************************************************************
   public OrderIdentity cancelOrder( AccountDescription account, CVSOrder original, Initiator initiator){
      OrderIdentity result = null;
      try {
         CVSOrder o = (CVSOrder)this.allOrders.get( original.getThisOrderId());
         if( o != null ) {
            // Pending states are cancelable too, so an order that was placed but not yet processed
            // can be canceled.
            if (isCancelable(o)) {
               // The PENDING_CANCEL state goes on a copy, so the allOrders entry keeps its current
               // state until processCancelingOrders runs.
               o = new CVSOrder(o);
               o.setState(OrderStatus.PENDING_CANCEL);
               boolean alreadyCanceling = false;
               // Check and insert share one lock, so two concurrent cancels of the same id queue
               // only one.
               synchronized ( this.cancelingOrders ) {
                  if (this.cancelingOrders.get(original.getThisOrderId()) != null) {
                     alreadyCanceling = true;
                  } else {
                     this.cancelingOrders.put(o.getThisOrderId(), o);
                  }
               }
               if( alreadyCanceling ) {
                  logEvent("OE - already scheduled to cancel: " + original);
                  result = new OrderIdentity(original, new SessionException(ErrorCode.ORDER_TOO_LATE_TO_CANCEL, "Already scheduled to cancel"));
                  // The copy is released on the duplicate path because it was never stored.
                  o.release();
               } else {
                  logEvent("OE - pending cancel: " + o);
                  result = new OrderIdentity(o);
               }
            } else {
               logEvent("OE - too late to cancel: " + original);
               result = new OrderIdentity(original, new SessionException(ErrorCode.ORDER_TOO_LATE_TO_CANCEL, "Too late to cancel"));
            }
         } else {
            logEvent("OE - order not found: " + original);
            result = new OrderIdentity( original, new SessionException( ErrorCode.ORDER_CANCELED_OR_REJECTED, "Order not found"));
         }
      } catch (Throwable ex){
         logEvent("OE - error canceling: " + original );
         result = new OrderIdentity( original, new SessionException( ErrorCode.INTERNAL_ERROR, "Could not cancel the order"));
      }
      return result;
   }


   //*****************************************************************************************************************
   public void processPendingOrders() {
      if (this.pendingOrders.size() == 0) {
         return;
      }
      try {
         ObjectList pending = new ObjectList( this.pendingOrders.size());
         // Snapshot and clear under the lock, so orders placed during processing wait for the next
         // call instead of being handled twice.
         synchronized ( this.pendingOrders) {
            pending.addAll(this.pendingOrders.getOrderedValues());
            this.pendingOrders.clear();
         }
         for (Object pend : pending) {
            // A fresh NEW_ORDER copy replaces the PENDING_NEW object in allOrders, so the object
            // returned by placeOrder keeps its old state.
            CVSOrder o = new CVSOrder((CVSOrder) pend);
            o.setState( OrderStatus.NEW_ORDER);
            this.newOrders.put(o.getThisOrderId(), o);
            this.allOrders.put(o.getThisOrderId(), o);
            logEvent("OE - new order: " + o + " at update id: " + this.clock.getSecondCountFor(o.getContract()));
            publish(o);
         }
         pending.release();
      } catch( Throwable ex ){
         // Errors are reported, not thrown, so a backtest loop calling this keeps running.
         ErrorReporter.report(ex, getClass(), "TAG - process pending orders");
      }
   }


   //*****************************************************************************************************************
   public void processReplacingOrders() {
      if (this.replacingOrders.size() == 0) {
         return;
      }
      try {
         ObjectList replacing = new ObjectList( this.replacingOrders.size());
         synchronized ( this.replacingOrders) {
            replacing.addAll(this.replacingOrders.getOrderedValues());
            this.replacingOrders.clear();
         }
         for (Object repl : replacing) {
            ReplacePair op = ( ReplacePair)repl;
            CVSOrder o = (CVSOrder) this.allOrders.get( op.original.getThisOrderId());
            // Re-checked against the current stored state, because a fill or cancel may have
            // arrived after replaceOrder queued the pair; if the order is no longer replaceable,
            // the pair is dropped with only a log line.
            if( isReplaceable( o)) {
               CVSOrder canceled = new CVSOrder( o);
               canceled.setState( OrderStatus.CANCELED);
               // The two copies are cross-tagged: the canceled original points to the
               // replacement's id, and the replacement points back to the original's id.
               canceled.setTag( OrderLinkType.REPLACING_ORDER, op.replacement.getThisOrderId());
               CVSOrder replacement = new CVSOrder( op.replacement);
               replacement.setState( OrderStatus.REPLACING);
               replacement.setTag( OrderLinkType.CANCELLED_ORDER, canceled.getThisOrderId());
               this.allOrders.put( canceled.getThisOrderId(), canceled);
               this.allOrders.put( replacement.getThisOrderId(), replacement);

               // The original leaves the working set and the replacement joins it under its new
               // id.
               this.newOrders.remove( canceled.getThisOrderId());
               this.newOrders.put( replacement.getThisOrderId(), replacement);

               logEvent("OE - replaced: " + canceled + " with: " + replacement );
               // Listeners see the replacement before the cancellation of the original.
               publish( replacement);
               publish( canceled);
            } else {
               logEvent("OE - cannot replace: " + o + " with: " + op.replacement);
            }
         }
         replacing.release();
      } catch( Throwable ex ){
         ErrorReporter.report(ex, getClass(), "TAG - process replacing orders");
      }
   }


   //*****************************************************************************************************************
   public void processCancelingOrders() {
      if (this.cancelingOrders.size() == 0) {
         return;
      }
      try {
         ObjectList canceling = new ObjectList( this.cancelingOrders.size());
         synchronized ( this.cancelingOrders) {
            canceling.addAll(this.cancelingOrders.getOrderedValues());
            this.cancelingOrders.clear();
         }
         for (Object pend : canceling) {
            CVSOrder oo = ( CVSOrder) pend;
            // The queued PENDING_CANCEL copy only supplies the id; the canceled copy is built from
            // the current stored order, so fills recorded since then are kept.
            CVSOrder o = ( CVSOrder)this.allOrders.get( oo.getThisOrderId());
            // Re-checked because the order may have filled after cancelOrder; an order still in a
            // pending state passes, so the order in which the process methods run decides the
            // state seen here.
            if( isCancelable( o)) {
               CVSOrder canceled = new CVSOrder( o);
               canceled.setState( OrderStatus.CANCELED);
               this.allOrders.put( canceled.getThisOrderId(), canceled);
               this.newOrders.remove( o.getThisOrderId());
               logEvent("OE - canceled: " + canceled );
               publish( canceled);
            } else {
               logEvent("OE - too late to cancel: " + o);
            }
         }
         canceling.release();
      } catch( Throwable ex ){
         ErrorReporter.report(ex, getClass(), "TAG - process canceling orders");
      }
   }


   //*****************************************************************************************************************
   public void onFill( CVSOrder order, FilledOrder fill){
      try {
         // Only a fully filled order leaves the working set; a partially filled one stays
         // cancelable and replaceable.
         if( order.getState() == OrderStatus.FILLED ){
            this.newOrders.remove( order.getThisOrderId());
         }
         // The caller's order object, with its state already updated, becomes the stored latest
         // version.
         this.allOrders.put( order.getThisOrderId(), order);
         logEvent("OE - filled: " + order + " at update id: " + this.clock.getSecondCountFor(order.getContract()));
         publish( order);
      } catch( Throwable ex ){
         ErrorReporter.report(ex, getClass(), "TAG - process filled order");
      }
   }


   /** new, partially filled, replacing and pending
    * (new, replacing, partially filled, pending new, pending cancel, pending replacing) */
   //*****************************************************************************************************************
   private boolean isCancelable( CVSOrder order){
      // Any other state, such as FILLED or CANCELED, returns false.
      OrderStatus status = order.getState();
      if( status == OrderStatus.NEW_ORDER || status == OrderStatus.REPLACING || status == OrderStatus.PARTIALLY_FILLED ||
          status == OrderStatus.PENDING_NEW || status == OrderStatus.PENDING_CANCEL || status == OrderStatus.PENDING_REPLACING){
         return true;
      }
      return false;
   }

   /** new, partially filled, replacing
    * (new, replacing, partially filled) */
   //*****************************************************************************************************************
   private boolean isReplaceable( CVSOrder order){
      // Narrower than isCancelable: pending states are rejected, so an order must be processed
      // before it can be replaced.
      OrderStatus status = order.getState();
      if( status == OrderStatus.NEW_ORDER || status == OrderStatus.REPLACING || status == OrderStatus.PARTIALLY_FILLED ){
         return true;
      }
      return false;
   }


   //*****************************************************************************************************************
   private void publish( CVSOrder order){
      // The field is read once into a local, so a concurrent release that nulls it cannot break
      // the call between check and use; after release, publishing does nothing.
      OrderListener2 listener_ = this.listener;
      if( listener_ != null ){
         listener_.onOrderUpdate( order);
      }
   }


   //*****************************************************************************************************************
   private void logEvent( String msg){
      // Same local-copy pattern as publish; after release, logging does nothing.
      AlgoLogger logger_ = this.logger;
      if( logger_ != null ){
         logger_.log( msg);
      }
   }

}
