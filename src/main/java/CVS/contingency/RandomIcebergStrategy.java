/*
 * Runs a random-increment iceberg: the total quantity is shared over a list of accounts, each
 * allowed its level times a base slice, with one current child limit order tracked by
 * currentOrderId and currentInstrument. Fills are counted in filledQty, per account in
 * filledByInstrument and per order id in filledByOrderId, while pendingQty holds the partial fill
 * of the current order. When the current order fills completely, sliceScheduler.assure(true) is
 * called and completion is re-checked. computeSliceQuantity and selectNextInstrument give a random
 * size and a random unfilled account, and placeOrder4 places the order, makes it current and
 * rebuilds pendingSlices. getLinkedOrders mirrors pendingSlices as unplaced child orders, and
 * completion, overfill, rejects, cancels, expiry and busted fills end the iceberg as
 * COMPLETE_FILLED or DELETED.
 */
package CVS.contingency;

import CVS.collections.IntList;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.r.order.AccountSettings;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.order.text.OrderTextFormatter;
import CVS.order.ConnectionState;
import CVS.order.EventType;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry2.CacheServices;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.dom.connection.TradingSession;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.RandomIcebergOrder;
import CVS.order.entry3.OrderResolver;
import app.order.text.OrderStatusHelper;
import app.order.text.OrderText;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.SwingUtils2;

import java.util.Iterator;

public class RandomIcebergStrategy extends SimpleContingency {

   /**
    * Filled quantity keyed by order id; a key present here also marks that order as already
    * counted, so a repeated filled event for the same id adds nothing.
    */
   private NullSafeHashtable filledByOrderId;
   /**
    * Id of the current child order, null until the first placement; each replacement or new
    * placement first hands the previous id to addContingencyId.
    */
   volatile String currentOrderId;
   /**
    * Account of the current child order; used with currentOrderId for lookups and compared by
    * reference in refreshSlices.
    */
   private MessageView currentInstrument;
   /**
    * Completed fills per account, used to cap each account at its level times the slice.
    */
   private NullSafeHashtable filledByInstrument;
   private int filledQty;
   private int pendingQty; // filled qty of the current, not yet completed order
   /**
    * Remaining quantity per account at the iceberg price, rebuilt by refreshSlices;
    * getLinkedOrders matches it to childOrders index by index.
    */
   private ObjectList pendingSlices;
   private ObjectList childOrders;
   /**
    * Guards the syncing of childOrders against pendingSlices in getLinkedOrders.
    */
   private Object lock;
   private int currentQty; // quantity of the last placed order
   /**
    * Created in initialize with this strategy; it receives market data and is told after fills,
    * failed placements, registration and edits whether the current order is filled.
    */
   private QuantityPriceAssurer sliceScheduler;

   /**
    * The contract is stored on the iceberg settings, which are the order info of this contingency.
    */
   public RandomIcebergStrategy(final Contract contract) {
      super(CVS.contingency.OrderType.RANDOM_ICEBERG);
      getIcebergSettings().setContract(contract);
   }

   @Override
   public void release() {

      // Clears both fill maps and releases the slice and child lists; an instance already released
      // returns at once.
      if (isReleased2()) {
         return;
      }
      filledByInstrument.clear();
      filledByOrderId.clear();
      pendingSlices.release();
      childOrders.release();
   }

   @Override
   protected void initialize() {
      super.initialize();
      sliceScheduler = new QuantityPriceAssurer(this);
      filledByOrderId = new NullSafeHashtable();
      pendingSlices = new ObjectList();
      childOrders = new ObjectList();
      lock = new Object();
      filledQty = 0;
      pendingQty = 0;
      filledByInstrument = new NullSafeHashtable();
   }

   @Override
   public Side getOrderType() {
      return getIcebergSettings().getBuySell();
   }

   /**
    * Builds the display text as side, total quantity, "(random increment)", the contract name when
    * a contract is set, then " @" and the formatted iceberg price.
    */
   @Override
   public String getTypeName() {
      final StringBuffer buff = new StringBuffer();
      buff.append(OrderTextFormatter.describeSide(getOrderType()));
      buff.append(' ');
      buff.append(getIcebergSettings().getTotalQuantity());
      buff.append(" ");
      buff.append("(random increment)");
      buff.append(' ');
      final Contract contract = getContract();
      if (contract != null) {
         buff.append(contract.getName());
      }
      final String priceString = formatPrice();
      buff.append(" @");
      buff.append(priceString);
      return buff.toString();
   }

   @Override
   public int getQuantityKind() {
      return getIcebergSettings().getTotalQuantity();
   }

   /**
    * An entry belongs to the iceberg as ENTRY when its account name equals currentOrderId or is a
    * key of filledByOrderId, compared exactly as they stand; a null account name gives NONE and
    * anything else goes to the base class.
    */
   @Override
   public ContingencyRole updateRelation(final OrderEntry au) {
      final String fqAccount = au.getAccountName();
      if ( fqAccount == null ) {
         return ContingencyRole.NONE;
      }

      if ( currentOrderId != null && currentOrderId.equals(fqAccount) ) {
         return ContingencyRole.ENTRY;
      }

      if (filledByOrderId.get(fqAccount) != null) {
         return ContingencyRole.ENTRY;
      }

      return super.updateRelation(au);
   }

   @Override
   public ContingencyRole orderRelation(final CVSOrder order) {
      // Only the current order is matched by its THIS_ORDER tag here; earlier children fall
      // through to the base class.
      final String fullorderId = order.getTag(OrderLinkType.THIS_ORDER);
      if ( currentOrderId != null && fullorderId != null &&
            SwingUtils2.equalsNullSafe(currentOrderId, fullorderId) ) {
         return ContingencyRole.ENTRY;
      }
      return super.orderRelation(order);
   }

   /**
    * The iceberg reports no relation to any other contingency.
    */
   @Override
   public ContingencyRole contingencyRelation(final OrderContingency au) {
      return ContingencyRole.NONE;
   }

   /**
    * When inactive the existing children are returned unchanged, and when active but not NEW the
    * result is null. Otherwise childOrders is grown to the size of pendingSlices, surplus children
    * are marked UNPLACED_DELETED but stay in the list, and each child up to the slice count is
    * synced. Example: 3 slices and 5 children give missing −2, so children 3 and 4 are marked
    * deleted; 4 slices and 2 children give missing 2, and indices 2 and 3 are built from scratch.
    */
   @Override
   public ObjectListView getLinkedOrders() {
      synchronized ( lock ) {
         if ( !isActive() ) {
            return childOrders.getView();
         }
         if (getStatus() != OrderState2.NEW) {
            return null;
         }
         // create missing
         final int missing = pendingSlices.size() - childOrders.size();
         for ( int i = 0; i < missing; i++ ) {
            CVSOrder node = newUnplacedOrder();
            childOrders.add(node);
         }
         // mark extraneous UnplacedDeleted
         for ( int i = 0; i < -missing; i++ ) {
            CVSOrder node = (CVSOrder)childOrders.
                  get(pendingSlices.size() + i);
            if (node != null) {
               node.setState(OrderStatus.UNPLACED_DELETED);
            }
         }
         // update slices
         for ( int i = 0; i < pendingSlices.size(); i++ ) {
            // Indices from size − missing upward are the ones just appended; when missing is zero
            // or negative that bound is at or past the end, so no child counts as added. Example:
            // 4 slices, missing 2 gives added indices 2 and 3.
            boolean isAdded = i >= pendingSlices.size() - missing;
            PendingSlice slice = (PendingSlice)pendingSlices.get(i);
            final int qty = slice.getCount();
            final double price = slice.getAmount();
            final CVSOrder child = (CVSOrder)childOrders.get(i);
            child.setAccount(slice.getAccount());
            final OrderType orderType = OrderType.LIMIT;
            if (isAdded) {
               final MultiLegOrder stragegy = OrderEntryFactory.buildDayOrder(null,
                  getOrderType(), qty, getContract(), price,orderType,
                  Double.NaN);
               // A child whose order cannot be built is skipped and does not reach the UNPLACED
               // state update below.
               if (stragegy == null) {
                  continue;
               }
               Timestamp2 time = child.getSourceTime();
               // The time falls back from the child's source time, to the creation date, to a new
               // timestamp for the built order's security.
               if (time == null) {
                  time = getCreationDate();
                  if (time == null) {
                     time = new Timestamp2(stragegy.getCurrentLegSecurity());
                  }
               }
               child.copyFromLeg(stragegy);
               child.setSourceTime(time);
               child.setTargetTime(time);
               initOrder(child, child);
            }
            else {
               // existing child: only type, quantity and price are updated
               child.setExchange(orderType);
               child.setTotalQty(qty);
               child.setPrice(price);
            }
            // Every synced child is shown as UNPLACED, since these mirror slices that have no live
            // order.
            child.setState(OrderStatus.UNPLACED);
         }
      } // Lock

      return childOrders.getView();
   }

   /**
    * Only busted fills, price changes and order updates are handled by this contingency.
    */
   @Override
   public boolean matches(final ExecutionEvent event) {
      if ( event != ExecutionEvent.BUSTED_FILL &&
            event != ExecutionEvent.PRICE_CHANGED &&
            event != ExecutionEvent.ORDER_UPDATE ) {
         return false;
      }
      return true;
   }

   @Override
   protected void onOrder(final CVSOrder order) {
      if (currentOrderId == null) {
         // never placed
         return;
      }
      // check replaced
      if (SwingUtils2.equalsNullSafe(currentOrderId, order.
            getTag(OrderLinkType.CANCELLED_ORDER))) {
         addContingencyId(currentOrderId);
         currentOrderId = order.getThisOrderId();
      }
      // wrong order
      if (!SwingUtils2.equalsNullSafe(currentOrderId, order.getThisOrderId())) {
         return;
      }
      ContingencyLog.logEvent(this, order.describe());

      // Rejected, canceled-but-not-replaced and expired orders each end the iceberg as DELETED,
      // with the order id and quantities in the reason.
      if (order.getState() == OrderStatus.REJECTED) {
         setStatus(OrderState2.DELETED,
              "Order rejected #" + order.getThisOrderId() + "." + describeQuantity());
         return;
      }
      if (OrderStatusHelper.isCanceledNotReplaced(order)) {
         setStatus(OrderState2.DELETED, "order #"+order.getThisOrderId()+ " was canceled");

         return;
      }
      if ( OrderStatusHelper.isExpired(order) ) {
         setStatus(OrderState2.DELETED, "order #"+order.getThisOrderId()+ " is expired");

         return;
      }
      applyOrderTypes(order);

      // track fills
      if (!OrderStatusHelper.isFilledOrPartiallyFilled(order)) {
         return;
      }
      // Filled quantity of the current order, looked up by current account and id.
      final int lastFill = sumFilledQuantity(currentInstrument, currentOrderId);
      if ( OrderStatusHelper.isFilled( order ) ) {
         final String orderId = order.getThisOrderId();
         // A filled order is counted once per id: filledQty and the account's total both grow by
         // lastFill. Example: account total 200 and a completed order of 80 give 280. pendingQty
         // is then cleared, the scheduler is told the order is filled, and getPendingOrder checks
         // for completion or overfill.
         if ( filledByOrderId.get(orderId) == null ) {
            filledByOrderId.put(orderId,lastFill);
            filledQty += lastFill;
            Integer slice =
                  (Integer)filledByInstrument.get(order.getAccount());
            if (slice == null) {
               slice = 0;
            }
            Integer value = slice + lastFill;
            filledByInstrument.put(order.getAccount(),value);

            //order was completely filled here, so reset the pending amts
            pendingQty = 0;
            sliceScheduler.assure(true);
            getPendingOrder();
         }
      }
      else {
         // A partial fill is held in pendingQty so computeSliceQuantity deducts it from the
         // account's room.
         pendingQty = lastFill;
      }
      final StringBuffer buff = new StringBuffer();
      buff.append("orderChangedEvent ");
      buff.append("fQty[Current + Replaced]=");
      buff.append(lastFill);
      buff.append(" ");
      buff.append(order);
      log("OE:Iceberg#" + getContingencyId(), buff.toString());
   }

   @Override
   protected void onOrderUpdate(final OrderEntry au) {
      if ( currentOrderId == null ||
            !SwingUtils2.equalsNullSafe(currentOrderId,
                  au.getAccountName()) ) {
         return;
      }

      cancelOrder(
            findOrder(currentInstrument, currentOrderId),"Busted Fill in Iceberg");
      setStatus(OrderState2.DELETED, "busted fill."+describeQuantity());

      if ( !isFlagged(ExecutionEvent.BUSTED_FILL) ) {
         final StringBuffer buff = new StringBuffer();
         buff.append("The ");
         buff.append(getIcebergSettings().getOrderType().getDescription());
         buff.append(" contingency\n was cancelled because of a busted fill:\n");
         buff.append(OrderText.describeOrderByMode(au));
         sendAlert(EventType.ERROR,"Contingency was cancelled",buff.toString());
      }
   }

   @Override
   protected void onMarketData(final QuoteSnapshot event) {
      sliceScheduler.onAssured(event);
   }

   /**
    * The base label is returned unless the iceberg is NEW and reaches a terminal state. With total
    * 1000: filled 1000 gives COMPLETE_FILLED, 1050 gives DELETED as overfilled, both clearing
    * pending slices, and 600 goes on to validateOrder, whose failure label replaces the base one.
    */
   @Override
   public Label2 getPendingOrder() {
      final Label2 relativeNodeLabel = super.getPendingOrder();
      if (getStatus() != OrderState2.NEW) {
         return relativeNodeLabel;
      }
      final int total = getIcebergSettings().getTotalQuantity(); // sum of iceberg slices

      if (filledQty == total) {
         // all filled, drop pending slices
         pendingSlices.clear();
         setStatus(OrderState2.COMPLETE_FILLED, "Completed."+describeQuantity());
         return relativeNodeLabel;
      }
      if ( filledQty > total ) {
         pendingSlices.clear();
         // overfilled, drop pending slices
         setStatus(OrderState2.DELETED, "Validate."+
               "Total qty="+total+".Iceberg got to="+filledQty+"."+
               describeQuantity());
         return relativeNodeLabel;
      }
      final Label2 labelSaveForLater = validateOrder();
      if (labelSaveForLater != null) {
         return labelSaveForLater;
      }
      return relativeNodeLabel;
   }

   /**
    * Returns null unless the current order is found and is canceled-not-replaced, expired or
    * rejected; then slices are dropped, the status becomes DELETED with that cause, and a label
    * naming it is returned. The checks run in that order, so an order reported both canceled and
    * expired is treated as canceled.
    */
   private Label2 validateOrder() {
      Label2 storedFailResult = null;
      if (getStatus() != OrderState2.NEW) {
         return storedFailResult;
      }
      if ( currentOrderId == null ) {
         return storedFailResult;
      }
      final CVSOrder order = findOrder(currentInstrument, currentOrderId);
      if ( order != null ) {
         boolean canceled = OrderStatusHelper.isCanceledNotReplaced(order);
         boolean expired = OrderStatusHelper.isExpired(order);
         boolean rejected = OrderStatusHelper.isRejected(order);
         if ( canceled || expired || rejected ) {
            // outright cancelled, rejected or expired by the server,
            // drop pending slices
            pendingSlices.clear();

            if (canceled) {
               setStatus(OrderState2.DELETED, "validate - cxl."+
                      describeQuantity());
            }
            else if (expired) {
               setStatus(OrderState2.DELETED, "validate - expired."+
                      describeQuantity());
            }
            else if (rejected) {
               setStatus(OrderState2.DELETED, "validate - rejected."+
                      describeQuantity());
            }
            if (storedFailResult == null) {
               if (canceled) {
                  storedFailResult = new Label2("Order was cancelled");
               } else if (expired) {
                  storedFailResult  = new Label2("Order is expired");
               } else if (rejected) {
                  storedFailResult  = new Label2("Order was rejected");
               }
            }
            return storedFailResult;
         }
         else {
            // nothing to do here
            return storedFailResult;
         }
      }
      // never placed
      return storedFailResult;
   }

   /**
    * Once an account is available, a current order that is being cancel-replaced is followed to
    * the top of its replacement chain in the order book and that id is adopted. No account or no
    * order found leaves currentOrderId as it is, and failures are reported with context.
    */
   @Override
   public void onReady() {
      // restore missing current orderId (if any)
      try {
         final MessageView account = getAccount();
         if ( account == null ) {
            return;
         }
         CVSOrder order = findOrder(account, currentOrderId);
         if ( order == null ) {
            return; //  OrderEntry never placed
         }
         else if ( OrderStatusHelper.isCanceledReplacing(order) ) {
            order = OrderResolver.fetchTopReplacingOrder(
                  getOrderBook(), account, currentOrderId);
            if ( order != null ) {
               currentOrderId = order.getThisOrderId();
            }
         }
      } catch (final Throwable throwable) {
         ErrorReporter.reportWithContext(throwable,getClass(),
               this + " - run after the account loaded");
      }
   }

   @Override
   public void register(final CacheServices orderEntry, final String fqAccount) {
      super.register(orderEntry, fqAccount);
      // After base registration, order types are reapplied to the current order and pendingQty is
      // restored from its filled amount unless it is fully filled. The scheduler is then told
      // whether it is filled; with no current order, filled is false.
      CVSOrder replacedEntry = findOrder(currentInstrument, currentOrderId);
      applyOrderTypes(replacedEntry);
      // recompute pending
      boolean filled = replacedEntry != null &&
            OrderStatusHelper.isFilled(replacedEntry);
      if(!filled) {
         pendingQty = sumFilledQuantity(currentInstrument, currentOrderId);
      }
      sliceScheduler.assure(filled);
   }

   @Override
   public void unregister(final CacheServices orderEntry, final String fqAccount) {
      // Unless the contingency is replicated, the current order's types are cleared and the order
      // is canceled before the base class unregisters.
      if ( !isReplicated() ) {
         CVSOrder order = findOrder(currentInstrument, currentOrderId);
         clearOrderTypes(order);
         cancelOrder(order,"unregister iceberg");
      }

      super.unregister(orderEntry, fqAccount);
   }

   /**
    * Rebuilds pendingSlices from scratch at the iceberg price; accounts with nothing left get no
    * slice, so pendingSlices indices need not line up with the order book.
    */
   final void refreshSlices() {
      pendingSlices.clear();
      final double price = getAveragePrice();
      final RandomIcebergOrder settings = getIcebergSettings();
      final ObjectListView instruments = settings.getOrderBook();
      final IntList levels = settings.getLevels();
      // Integer division gives one slice unit per level, and each account may reach its level
      // times that unit. Example: total 1000 and computeTotalQuantity() 5 give 200. At level 3 that is 600,
      // and with 250 filled and a current order of 100 on that account, 250 remains pending. Any
      // remainder of the division is not assigned to an account. A zero computeTotalQuantity() throws
      // ArithmeticException.
      final int slice = settings.getTotalQuantity()/ settings.computeTotalQuantity();

      for( int i=0; i< instruments.size(); i++ ) {
         final MessageView account = (MessageView)instruments.get(i);
         final int maxQty = levels.get(i) * slice;
         // calculate qty for each instrument as (total-filled)
         Integer filledSlice = (Integer)filledByInstrument.get(account);
         if ( filledSlice == null ) {
            filledSlice = 0;
         }
         int qty = maxQty - filledSlice.intValue();
         // Accounts are compared by reference; for the current account the working order's
         // quantity is held back as already placed.
         if ( account == currentInstrument ) {
            // update the quantity
            qty -= currentQty;
         }
         if ( qty > 0 ) {
            PendingSlice nextSlice = new PendingSlice(account, qty, price);
            pendingSlices.add(nextSlice);
         }
      }
   }

   /**
    * Picks a random size between 1 and the settings' maximum increment, capped by the account's
    * room: level × slice − filled − pendingQty. Example: level 2 and slice 200 give 400; with 300
    * filled and 50 pending, 50 is left, so a random 120 becomes 50. Returns 0 when the account is
    * not in the order book or has no room left.
    */
   final int computeSliceQuantity(final MessageView account) {

      // pick a random qty between 1 and the maximum random qty
      final RandomIcebergOrder settings = getIcebergSettings();
      final int randomMax = settings.getMaxRandomIncrement();

      int randomQty = MathUtil.randomInt(1, randomMax);
      int slice = settings.getTotalQuantity() /
            settings.computeTotalQuantity();
      int maxQty = 0;
      // slices for accounts
      final ObjectListView instruments = settings.getOrderBook();
      final IntList levels = settings.getLevels();
      for( int i=0;  i< instruments.size(); i++ ) {
         // Accounts are matched by reference, not equals.
         if ( instruments.get(i) != account ) {
            continue;
         }
         // calculate qty for each instrument as (total-current-filled). use randomization
         maxQty = levels.get(i)*slice;
         Integer filledSlice = (Integer)filledByInstrument.get(account);
         if ( filledSlice == null ) {
            filledSlice = 0;
         }
         maxQty -= (filledSlice.intValue() + pendingQty);
         if (maxQty <=  0) {
            return 0;
         }
         return Math.min(randomQty,maxQty);
      }
      return 0;
   }

   /**
    * The price is formatted with the contract's price symbol; without a contract the text for NaN
    * is returned.
    */
   private String formatPrice() {
      final double price = getIcebergSettings().getPrice();
      return ( getContract() != null ? PriceCodec.formatValue(
            getContract().getPriceSymbol(),price) : String.valueOf(Double.NaN) );
   }

   @Override
   public boolean accepts(final String name, final Object value) {
      final String fqAccount;
      if ( value instanceof String ) {
         fqAccount = (String)value;
      }
      else {
         // Values that are not strings are always accepted.
         return true;
      }

      // A string value is refused when some order in the ENTRY relation has that order id and an
      // account name equal to currentOrderId.
      ObjectListView allOrders = collectAllOrders();
      for ( Iterator iter = allOrders.iterator(); iter.hasNext(); ) {
         final OrderEntry au = (OrderEntry)iter.next();
         final ContingencyRole ContingencyRole = updateRelation(au);
         if ( ContingencyRole != ContingencyRole.ENTRY ) {
            continue;
         }

         if ( au.getOrderId().equals(fqAccount) &&
               au.getAccountName().equals(currentOrderId) ) {
            return false;
         }
      }
      return true;
   }

   /**
    * The iceberg's own price, used by refreshSlices for every pending slice.
    */
   @Override
   public double getAveragePrice() {
      return getIcebergSettings().getPrice();
   }

   /**
    * Applies a cancel/replace of the current order to the iceberg settings.
    * @param oldOrder  -order being canceled/replaced
    * @param edit      -- new order
    * @param event     -- the cancel/replace event
    */
   @Override
   public void applyUpdate(
         final CVSOrder oldOrder,final MultiLegOrder edit, OrderEvent event) {
      // Acts only when the replaced order is the current one, matched by THIS_ORDER tags; a
      // missing current order or any other order is ignored. The new price goes into the settings,
      // slices are rebuilt at it, listeners are notified and the change is logged.
      final CVSOrder replacedEntry = findOrder(currentInstrument, currentOrderId);
      String savedId = (replacedEntry != null) ?
            replacedEntry.getTag(OrderLinkType.THIS_ORDER) : null;
      if ( savedId == null || !savedId.equals(
            oldOrder.getTag(OrderLinkType.THIS_ORDER)) )  {
         return; // other order was replaced
      }
      final RandomIcebergOrder settings = getIcebergSettings();
      settings.setPrice(edit.getPrice());
      refreshSlices();
      notifyOrderChange();
      ContingencyLog.logParamsChanged(
         this, "changed by cxl/r: " + event.getReason());
   }

   /**
    * Appended to status reasons, for example "TotQty=1000, MaxRandomQty=50".
    */
   final String describeQuantity() {
      final RandomIcebergOrder settings = getIcebergSettings();
      final StringBuffer buff = new StringBuffer();
      buff.append("TotQty=");
      buff.append (settings.getTotalQuantity() );
      buff.append(", ");
      buff.append("MaxRandomQty=");
      buff.append(settings.getMaxRandomIncrement());
      return buff.toString();
   }

   public void setCurrentOrderId(String currentOrderId) {
      // The previous id is handed to addContingencyId before it is overwritten, as in placeOrder4.
      addContingencyId(this.currentOrderId);
      this.currentOrderId = currentOrderId;
   }

   public String getCurrentOrderId() {
      return currentOrderId;
   }

   public void setCurrentInstrument(MessageView currentInstrument) {
      this.currentInstrument = currentInstrument;
   }

   public MessageView getCurrentInstrument() {
      return currentInstrument;
   }

   @Override
   protected void applyEditFields(final AbstractOrder edit) {
      // Every iceberg setting is copied from the edit; when active, the scheduler is told the
      // current order is not filled and listeners are notified.
      super.applyEditFields(edit);
      RandomIcebergOrder settings = getIcebergSettings();
      settings.copyFrom(edit);

      if (isActive()) {
         sliceScheduler.assure(false);
         notifyOrderChange();
      }
   }

   public int getFilledQty() {
      return filledQty;
   }

   public void setFilledQty(int filledQty) {
      this.filledQty = filledQty;
   }

   /**
    * Returns the map itself, so changes made by callers change the per-account caps.
    */
   public NullSafeHashtable getFilledByInstrument() {
      return filledByInstrument;
   }

   public void setCurrentQty(int currentQty) {
      this.currentQty = currentQty;
   }

   public int getCurrentQty() {
      return currentQty;
   }

   NullSafeHashtable getFilledByOrderId() {
      return filledByOrderId;
   }

   /**
    * The order info of this contingency is cast to the iceberg settings type.
    */
   final RandomIcebergOrder getIcebergSettings() {
      return (RandomIcebergOrder)getOrderInfo();
   }

   /**
    * Collects the accounts not in rejectedInstruments whose completed fills are below level ×
    * slice, then returns one chosen by a random index, or null when none remain. Example: levels
    * [1, 3], slice 100, filled A 100 and B 150 leave only B.
    */
   final MessageView selectNextInstrument() {

      final RandomIcebergOrder settings = getIcebergSettings();
      // find levels not yet filled
      final ObjectListView instruments = settings.getOrderBook();
      final IntList levels = settings.getLevels();
      final ObjectList availableInstruments = new ObjectList();
      final int slice = settings.getTotalQuantity() /
            settings.computeTotalQuantity();
      for( int i=0;  i< instruments.size(); i++ ) {
         // calculate qty for each instrument as (total-filled)
         final MessageView account = (MessageView)instruments.get(i);
         // skip instruments whose placement failed
         if ( rejectedInstruments.containsKey(account) ) {
            continue;
         }
         final int maxQty = levels.get(i)*slice;
         final Integer filledQty = (Integer)filledByInstrument.get(account);
         if ( filledQty == null || filledQty.intValue() < maxQty ) {
            availableInstruments.add(account);
         }
      }
      // pick random from those left
      if ( availableInstruments.size() == 0 ) {
         return null;
      }
      return (MessageView)availableInstruments.get(
            MathUtil.randomInt(0,
                               availableInstruments.size()-1));
   }

   /**
    * True only when every account in the iceberg's order book is matched by some connected or
    * connecting account setting. A match needs a descriptor in the mode's book, the account string
    * equal to the setting's mode, and the title equal to the setting's firm property ignoring
    * case. Any exception gives false.
    */
   @Override
   public boolean shouldBeOnline(final ObjectListView accountSettings, final TradingMode mode) {
      try {
         final Account book = OrderEntryAPI.getInstance().getAccountForMode(mode);
         if ( book == null ) {
            return false;
         }

         final ObjectListView nodes = getIcebergSettings().getOrderBook();
         final ObjectList requiringDescriptors = new ObjectList();
         // Matched accounts are removed from this list as they are found; its size decides the
         // result.
         requiringDescriptors.addAll(nodes);

         final OrderEntryAPI orderEntry = OrderEntryAPI.getInstance();
         for (Iterator iter = accountSettings.iterator(); iter.hasNext(); ) {
            AccountSettings settings = (AccountSettings)iter.next();

            final TradingSession connection = orderEntry != null ?
                  orderEntry.getBookState(settings) : null;
            final ConnectionState connectionState = connection != null ?
                  connection.getConnectionState() : ConnectionState.DISCONNECTED;
            if (connectionState != ConnectionState.CONNECTED &&
                  connectionState != ConnectionState.CONNECTING) {
               // cannot map descriptors
               continue;
            }

            // Iterating backwards keeps removeRange from shifting entries that are still to be
            // visited.
            for( int i= requiringDescriptors.size()-1; i >= 0; i-- ) {
               final MessageView account =
                     (MessageView)requiringDescriptors.get(i);
               // Null entries are never removed, so any null account in the order book keeps the
               // result false.
               if ( account == null ) {
                  continue;
               }

               final AccountDescription descriptor =
                     book.getAccountsManager().getAccountByKey(account);
               if ( descriptor == null ||
                     !book.containsAccount(descriptor) ) {
                  continue;
               }
               if (!SwingUtils2.equalsNullSafe(
                     account.getAccount(), settings.getMode())) {
                  continue;
               }
               String titleTarget = account.getTitle();
               titleTarget = titleTarget != null ?
                  titleTarget.toUpperCase() : null;
               String titleSource = settings.findProperty(
                  AccountSettings.firmKey);
               titleSource = titleSource != null ?
                  titleSource.toUpperCase() : null;
               if (!SwingUtils2.equalsNullSafe(titleTarget, titleSource)) {
                  continue;
               }
               requiringDescriptors.removeRange(i, 1);
            }
         }
         return requiringDescriptors.size() == 0;
      } catch ( Throwable t ) {
         ErrorReporter.reportWithContext(t,getClass(),"shouldBeOnline");
         return false;
      }
   }

   @Override
   public boolean isOwnedBy(final AccountDescription account) {
      // For an account group, the iceberg is owned when the group contains any of its accounts;
      // otherwise when any of its accounts equals the description's account. No match gives false.
      boolean contains = false;
      final ObjectListView descriptors = getIcebergSettings().getOrderBook();
      if ( account instanceof AccountGroup2 ) {
         final AccountGroup2 ag = (AccountGroup2)account;
         for( Iterator j=descriptors.iterator(); j.hasNext(); ) {
            final MessageView descr = (MessageView)j.next();
            if ( ag.containsDescriptor(descr) ) {
               return true;
            }
         }
      }
      else {
         for( Iterator j=descriptors.iterator(); j.hasNext(); ) {
            final MessageView descr = (MessageView)j.next();
            if ( descr.equals(account.getAccount()) ) {
               return true;
            }
         }
      }
      return contains;
   }

   @Override
   public ObjectListView getAccounts() {
      return getIcebergSettings().getOrderBook();
   }

   /**
    * Accounts whose placement threw ContingencyException; selectNextInstrument skips them, and
    * nothing here removes an entry.
    */
   private NullSafeHashtable rejectedInstruments = new NullSafeHashtable();
   /**
    * Places the order for the given account and makes it the current order.
    * @param descriptor - account descriptor for the instrument
    * @param order - order to place
    * @param reason - text passed on with the placement
    * @return true if the order was placed, false otherwise.
    */
   final boolean placeOrder4(
      AccountDescription descriptor, MultiLegOrder order, String reason) {
      // On success the previous current id is kept through addContingencyId, the new order becomes
      // current with its account and leg quantity, then the state is saved, slices are rebuilt
      // with that quantity held back, and listeners are notified. On ContingencyException the
      // account is marked rejected, pendingQty is cleared and assure(true) is called, the same
      // call made after a completed fill.
      try {
         addContingencyId(currentOrderId);

         currentOrderId = placeOrder(descriptor,
                                     order, reason).getOrderIdStr();
         currentInstrument = descriptor.getAccount();
         currentQty = order.getCurrentLegQuantity();
         save();
         refreshSlices();
         notifyOrderChange();
         return true;
      }
      catch (ContingencyException ex) {
         rejectedInstruments.put(descriptor.getAccount(),Boolean.TRUE);
         pendingQty = 0;
         sliceScheduler.assure(true);
         return false;
      }
   }


}
