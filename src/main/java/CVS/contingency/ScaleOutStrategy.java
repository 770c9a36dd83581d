/*
 * Keeps one day limit order per level on the strategy's instrument, storing each level's current
 * order id in levelOrders, keyed by level number from 1. onPositionChanged and assureLevel place,
 * cancel/replace or cancel these orders from the per-level QUANTITY and OFFSET attributes, pricing
 * each level at the reference price plus its offset in ticks. onOrder, onReady and applyUpdate
 * follow replaced orders and fold order changes back into the attributes, while getPendingOrder
 * turns level order states into DELETED or COMPLETE_FILLED. levelOrders exists only after
 * initialize, and most level loops run from 1 to the NUMBER_OF_LEVELS attribute.
 */
package CVS.contingency;

import CVS.util.SwingUtils2;
import CVS.util.ErrorReporter;
import CVS.orderentry2.CacheServices;
import CVS.q.u.orderresults.OrderReplacedInfo;
import app.order.text.OrderText;
import app.order.text.OrderStatusHelper;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectListView;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.order.entry3.OrderResolver;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderStatus;
import CVS.order.EventType;
import CVS.order.Side;
import CVS.order.text.OrderTextFormatter;
import CVS.order.algo.AbstractOrder;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

/**
 * Scale-out contingency: one limit exit order per level.
 */
class ScaleOutStrategy extends ContingencyOrder
{

   /**
    * Created in initialize and emptied in release; getLevelOrderId and setLevelOrderId lock on
    * this map while reading and writing it.
    */
   private NullSafeHashtable levelOrders; //IntToStringMap!

   public ScaleOutStrategy()
   {
      super(OrderType.SCALE_OUT);
   }

   public ScaleOutStrategy(final CVSOrder order)
   {
      super(OrderType.SCALE_OUT);

      attachOrder(order);
   }

   public ScaleOutStrategy(final OrderEntry position)
   {
      super(OrderType.SCALE_OUT);

      attachPosition(position, position.getOrderQuantity());
   }

   public ScaleOutStrategy(final ObjectListView positions)
   {
      super(OrderType.SCALE_OUT);

      attachPositions(positions);
   }

   public ScaleOutStrategy(final SimpleContingency contingency)
   {
      super(OrderType.SCALE_OUT);

      attachContingency(contingency);
   }

   @Override
   public void release()
   {
      // When already released, returns before touching levelOrders or calling super.release.
      if (isReleased2())
      {
         return;
      }

      levelOrders.clear();

      super.release();

   }

   @Override
   protected void initialize()
   {
      super.initialize();

      levelOrders = new NullSafeHashtable();
   }

   @Override
   public boolean matches(final ExecutionEvent event)
   {
      // Only busted fills and order updates are handled; every other execution event is reported
      // as not matching.
      if (event == ExecutionEvent.BUSTED_FILL || event == ExecutionEvent.ORDER_UPDATE)
      {
         return true;
      }

      return false;
   }

   @Override
   protected void onOrder(final CVSOrder order)
   {
      // An order that is still pending is ignored, so the checks below see only orders whose state
      // is no longer pending.
      if (order != null && OrderStatusHelper.isPending(order))
      {
         return;
      }

      final String pendingOrderId = getOrderId();

      // The contingency's own tracked order is checked first: a rejection, a cancel without
      // replacement or an expiry deletes the whole contingency.
      if (pendingOrderId != null && SwingUtils2.equalsNullSafe(pendingOrderId, order.getThisOrderId()))
      {
         ContingencyLog.logEvent(this, order.describe());

         if (order.getState() == OrderStatus.REJECTED)
         {
            setStatus(OrderState2.DELETED, "order rejected#" + order.getThisOrderId());

            return;
         }

         if (OrderStatusHelper.isCanceledNotReplaced(order))
         {
            setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " was canceled");

            return;
         }

         if (OrderStatusHelper.isExpired(order))
         {
            setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " is expired");

            return;
         }
      }

      // Walks levels 1..NUMBER_OF_LEVELS; applyOrderTypes runs on each level's looked-up order
      // before the null-id check below.
      for (int level = 0; level < findLargestExitIndex(); level++)
      {
         final int levelNumber = level + 1;

         String orderId = getLevelOrderId(levelNumber);

         CVSOrder levelOrder = findOrder(getAccount(), orderId);

         applyOrderTypes(levelOrder);

         if (orderId == null)
         {
            continue;
         }

         // The level order was replaced: follow the replacing order.
         if (SwingUtils2.equalsNullSafe(orderId, order.getTag(OrderLinkType.CANCELLED_ORDER)))
         {
            orderId = order.getThisOrderId();

            // Storing the new id before the equality test below lets the replacing order be
            // validated in this same pass.
            levelOrders.put(levelNumber, orderId);
         }

         // For the level's own order, a cancel, expiry or rejection deletes the contingency;
         // otherwise its types are applied and getPendingOrder revalidates every level, which may
         // mark the contingency filled.
         if (SwingUtils2.equalsNullSafe(orderId, order.getThisOrderId()))
         {
            ContingencyLog.logEvent(this, order.describe());

            if (OrderStatusHelper.isCanceledNotReplaced(order))
            {
               setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " was canceled");

               return;
            }

            if (OrderStatusHelper.isExpired(order))
            {
               setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " is expired");

               return;
            }

            if (OrderStatusHelper.isRejected(order))
            {
               setStatus(OrderState2.DELETED, "order #" + order.getThisOrderId() + " is rejected");

               return;
            }

            applyOrderTypes(order);

            getPendingOrder();
         }
      }
   }

   @Override
   protected void onOrderUpdate(final OrderEntry position)
   {
      for (Enumeration levels = levelOrders.keys(); levels.hasMoreElements();)
      {
         final int level = ((Integer)levels.nextElement()).intValue();

         final String orderId = (String)levelOrders.get(level);

         // Stops at the first level whose stored id equals the position's getAccountName value:
         // that order is cancelled, the contingency deleted, and an alert sent unless BUSTED_FILL
         // is already flagged.
         if (orderId != null && orderId.equals(position.getAccountName()))
         {
            // Busted fill detected
            final CVSOrder errorOrder = findOrder(getAccount(), orderId);

            cancelOrder(errorOrder, "Busted Fill");

            setStatus(OrderState2.DELETED, "Busted Fill");

            if (!isFlagged(ExecutionEvent.BUSTED_FILL))
            {
               StringBuffer sb = new StringBuffer();
               sb.append("The ");
               sb.append(getOrderInfo().getOrderType().getDisplayName());
               sb.append(" contingency\n was cancelled because of a busted fill:\n");
               sb.append(OrderText.describeOrderByMode(position));

               sendAlert(EventType.ERROR, "Contingency was cancelled", sb.toString());
            }

            break;
         }
      }
   }

   /**
    * Tells whether the given position belongs to one of the level orders.
    *
    * @param position
    * @return the role of the position in this contingency
    */
   @Override
   public ContingencyRole updateRelation(final OrderEntry position)
   {
      // Any non-null superclass answer, NONE included, is final here, unlike orderRelation, which
      // keeps searching when the superclass says NONE.
      final ContingencyRole relation = super.updateRelation(position);

      if (relation != null)
      {
         return relation;
      }

      final String accountId = position.getAccountName();

      if (accountId == null)
      {
         return ContingencyRole.NONE;
      }

      for (Enumeration levels = levelOrders.keys(); levels.hasMoreElements();)
      {
         final int level = ((Integer)levels.nextElement()).intValue();

         final String orderId = (String)levelOrders.get(level);

         // A match with any level's stored id makes the position an exit of this contingency.
         if (SwingUtils2.equalsNullSafe(orderId, accountId))
         {
            return ContingencyRole.EXIT;
         }
      }

      return ContingencyRole.NONE;
   }

   @Override
   public ContingencyRole orderRelation(final CVSOrder order)
   {
      final ContingencyRole relation = super.orderRelation(order);

      // A superclass NONE is not final here, because the order can still be one of the level
      // orders.
      if (relation != null && relation != ContingencyRole.NONE)
      {
         return relation;
      }

      final String orderId = order.getThisOrderId();

      if (orderId == null)
      {
         return ContingencyRole.NONE;
      }

      for (Enumeration levels = levelOrders.keys(); levels.hasMoreElements();)
      {
         final int level = ((Integer)levels.nextElement()).intValue();

         final String testOrderId = (String)levelOrders.get(level);

         if (SwingUtils2.equalsNullSafe(testOrderId, orderId))
         {
            return ContingencyRole.EXIT;
         }
      }

      return ContingencyRole.NONE;
   }

   @Override
   public ContingencyRole contingencyRelation(final OrderContingency contingency)
   {
      // Only replaces a null superclass answer with NONE; level orders play no part in this
      // relation.
      final ContingencyRole relation = super.contingencyRelation(contingency);

      if (relation != null)
      {
         return relation;
      }

      return ContingencyRole.NONE;
   }

   /**
    * Validates all level orders.
    * @return
    */
   @Override
   public Label2 getPendingOrder()
   {
      Label2 innerLabel = super.getPendingOrder();

      // Validation runs only while the status is NEW; any other status returns the superclass
      // label unchanged.
      if (getStatus() != OrderState2.NEW)
      {
         return innerLabel;
      }

      boolean allOrdersFilled = true;
      boolean hasClosingOrders = false;
      boolean orderUpdated = false;

      for (Enumeration levels = levelOrders.keys(); levels.hasMoreElements();)
      {
         int level = ((Integer)levels.nextElement()).intValue();

         String levelOrderId = (String)levelOrders.get(level);

         if (levelOrderId == null)
         {
            continue;
         }

         CVSOrder levelOrder = findOrder(getAccount(), levelOrderId);

         // Levels with no id or with an order that cannot be found are skipped and do not count
         // against completion.
         if (levelOrder == null)
         {
            continue;
         }

         hasClosingOrders = true;

         // The first level found cancelled without replacement, expired or rejected deletes the
         // contingency and returns at once, so marks made on earlier levels in this pass are not
         // followed by notifyOrderChange.
         if (OrderStatusHelper.isCanceledNotReplaced(levelOrder))
         {
            setStatus(OrderState2.DELETED, "validate - cxl");

            if (innerLabel == null)
            {
               innerLabel = new Label2("Order was canceled");
            }

            return innerLabel;
         }

         if (OrderStatusHelper.isExpired(levelOrder))
         {
            setStatus(OrderState2.DELETED, "validate - expired");

            if (innerLabel == null)
            {
               innerLabel = new Label2("Order is expired");
            }

            return innerLabel;
         }

         if (OrderStatusHelper.isRejected(levelOrder))
         {
            setStatus(OrderState2.DELETED, "validate - rejected");

            if (innerLabel == null)
            {
               innerLabel = new Label2("Order was rejected");
            }

            return innerLabel;
         }

         if (levelOrder.getState() != OrderStatus.FILLED)
         {
            allOrdersFilled = false;
         }

         // Lets mark unmarked what is suposed to be marked.
         if (markOrderIfNeeded(levelOrder))
         {
            orderUpdated = true;
         }
      }

      // A single notification covers all levels marked during this pass.
      if (orderUpdated)
      {
         notifyOrderChange();
      }

      // Completion needs at least one found level order and every found one FILLED. Example:
      // levels 1 and 2 both FILLED give COMPLETE_FILLED; if level 2 is still working, the status
      // stays NEW.
      if (hasClosingOrders && allOrdersFilled)
      {
         setStatus(OrderState2.COMPLETE_FILLED, "validate");

         // A label from the superclass takes precedence over the local message.
         if (innerLabel == null)
         {
            innerLabel = new Label2("Order was filled");
         }

         return innerLabel;
      }

      return innerLabel;
   }

   /**
    * Marks the level orders that need it and notifies when any changed.
    */
   @Override
   public void onDone()
   {
      try
      {
         boolean orderUpdated = false;

         for (Enumeration levels = levelOrders.keys(); levels.hasMoreElements();)
         {
            int level = ((Integer)levels.nextElement()).intValue();

            String levelOrderId = (String)levelOrders.get(level);

            if (levelOrderId == null)
            {
               continue;
            }

            // Uses getOrderNoWait rather than findOrder, unlike the other level loops; levels for
            // which it returns null are skipped.
            CVSOrder levelOrder = getOrderNoWait(getAccount(), levelOrderId);

            if (levelOrder == null)
            {
               continue;
            }

            if (markOrderIfNeeded(levelOrder))
            {
               orderUpdated = true;
            }
         }

         if (orderUpdated)
         {
            notifyOrderChange();
         }
      }
      catch (Throwable thr)
      {
         // Any failure is reported and swallowed, so onDone never throws.
         ErrorReporter.report(thr, getClass(), "ScaleOut - markAllOrders");
      }
   }

   /**
    * Replaces the ids of canceled-and-replaced level orders with the ids
    * of their replacing orders.
    */
   @Override
   public void onReady()
   {
      try
      {
         if (getAccount() == null)
         {
            return;
         }

         // Nothing to resolve without an account or without stored level ids.
         if (levelOrders == null || levelOrders.size() == 0)
         {
            return;
         }

         int size = levelOrders.size();

         NullSafeHashtable updatedOrderIds = new NullSafeHashtable(size);
         // Scanning a copy and collecting replacements in updatedOrderIds means levelOrders is
         // written only after the scan, in the second loop.
         NullSafeHashtable oldIds = new NullSafeHashtable(levelOrders);

         for (Iterator i = oldIds.entrySet().iterator(); i.hasNext();)
         {
            Map.Entry entry = (Map.Entry)i.next();

            if (entry == null || entry.getKey() == null)
            {
               continue;
            }

            int level = ((Integer)entry.getKey()).intValue();

            String levelOrderId = (String)entry.getValue();

            if (levelOrderId == null)
            {
               continue;
            }

            CVSOrder level_order = findOrder(getAccount(), levelOrderId);

            // level order is canceled and replaced
            if (level_order != null && OrderStatusHelper.isCanceledReplacing(level_order))
            {
               // Only levels whose order is cancelled-and-replacing are re-pointed; when
               // fetchTopReplacingOrder returns null, the level keeps its old id.
               CVSOrder updatedOrder = OrderResolver.fetchTopReplacingOrder(getOrderBook(), getAccount(), levelOrderId);

               if (updatedOrder != null)
               {
                  updatedOrderIds.put(level, updatedOrder.getThisOrderId());
               }
            }
         }

         if (updatedOrderIds.size() > 0)
         {
            for (Iterator i = updatedOrderIds.entrySet().iterator(); i.hasNext();)
            {
               Map.Entry entry = (Map.Entry)i.next();

               if (entry == null || entry.getKey() == null || entry.getValue() == null)
               {
                  continue;
               }

               levelOrders.put((Integer)entry.getKey(), (String)entry.getValue());
            }
         }

         updatedOrderIds.clear();
         oldIds.clear();
      }
      catch (Throwable thr)
      {
         // Errors are reported, not rethrown.
         ErrorReporter.report(thr, getClass(), this + " - run after the account loaded");
      }

   }

   @Override
   protected boolean allowsOrderUpdate()
   {
      // Order updates are allowed only while no level order id is stored.
      return levelOrders.size() == 0;
   }

   /**
    * Places the level orders when there are none yet, otherwise attaches
    * the known level orders.
    *
    * @param context
    * @param accountName
    */
   @Override
   public void register(final CacheServices context, final String accountName)
   {
      super.register(context, accountName);

      // With no stored levels, the orders are placed through onPositionChanged; otherwise the
      // known level orders only get their order types applied again.
      if (levelOrders.size() == 0)
      {
         onPositionChanged();
      }
      else
      {
         for (Enumeration levels = levelOrders.keys(); levels.hasMoreElements();)
         {
            int level = ((Integer) levels.nextElement()).intValue();

            String levelOrderId = (String)levelOrders.get(level);

            CVSOrder levelOrder = findOrder(getAccount(), levelOrderId);

            applyOrderTypes(levelOrder);
         }
      }
   }

   @Override
   public void unregister(final CacheServices context, final String accountName)
   {
      Enumeration levels = levelOrders.keys();

      boolean processed = false;

      final ExitOrders exit = getExit(0);

      // A submitted exit keeps the level orders alive.
      if (exit != null && exit.isSubmitted())
      {
         processed = true;
      }

      // The loop runs only when exit 0 is absent or unsubmitted; each level order then has its
      // types cleared and is cancelled, and super.unregister runs in both cases.
      while (processed == false && levels.hasMoreElements())
      {
         int level = ((Integer) levels.nextElement()).intValue();

         String levelOrderId = (String)levelOrders.get(level);

         CVSOrder levelOrder = findOrder(getAccount(), levelOrderId);

         clearOrderTypes(levelOrder);

         cancelOrder(levelOrder, "unregister");
      }

      super.unregister(context, accountName);
   }

   /**
    * Places or adjusts the order of each level and cancels the orders of
    * levels beyond the number of levels.
    */
   @Override
   protected synchronized void onPositionChanged()
   {
      // Scans a fixed ten levels, so orders above a reduced NUMBER_OF_LEVELS are still found;
      // levels beyond ten are never visited. Example: going from 4 levels to 2 reassures levels 1
      // and 2, cancels and forgets 3 and 4, and finds no id for 5 to 10.
      for (int level = 0; level < 10; level++)
      {
         final int levelNumber = level + 1;

         if (levelNumber <= findLargestExitIndex())
         {
            assureLevel(levelNumber);
         }
         else
         {
            final String orderId = getLevelOrderId(levelNumber);
            if (orderId != null)
            {
               cancelById(getAccount(), orderId, "number of levels has been decreased");

               setLevelOrderId(levelNumber, null);
            }
         }
      }

      // The second pass applies order types to the orders of the remaining levels, including any
      // just placed by assureLevel.
      for (int level = 0; level < findLargestExitIndex(); level++)
      {
         final int levelNumber = level + 1;
         final String orderId = getLevelOrderId(levelNumber);
         final CVSOrder order = findOrder(getAccount(), orderId);
         applyOrderTypes(order);
      }
   }

   public String getLevelOrderId(int levelNumber)
   {
      synchronized (levelOrders)
      {
         return (String)levelOrders.get(levelNumber);
      }
   }

   public void setLevelOrderId(int levelNumber, String orderId)
   {
      synchronized (levelOrders)
      {
         // A null id removes the level's entry instead of storing null.
         if (orderId != null)
         {
            levelOrders.put(levelNumber, orderId);
         }
         else
         {
            levelOrders.remove(levelNumber);
         }
      }
   }

   private int findLargestExitIndex()
   {
      // The loops call this in their condition on every pass, so a change to NUMBER_OF_LEVELS
      // during a loop moves its bound.
      return ((Integer)getAttribute(OrderParameter.NUMBER_OF_LEVELS));
   }

   @Override
   public MultiLegOrder createExitOrder(final PositionState state, final int eventSneExit)
   {
      // Always null; the exits of this strategy are the per-level limit orders built in
      // assureLevel.
      return null;
   }

   private double computeLevelPrice(final int level)
   {
      try
      {
         final PriceLevel refPrice = getReferencePriceAndSign();

         // Levels step away from the reference price in the direction its side gives: up for BUY,
         // down otherwise. Example: a BUY reference at 100.00 with tick 0.25 and offset 4 gives
         // 101.00; a SELL reference gives 99.00.
         int side = refPrice.getInstrument() == Side.BUY ? 1 : -1;

         return refPrice.getPrice() + side * level * getOrder().getTickSize();
      }
      catch (Throwable thr)
      {
         // Any failure is reported and yields NaN instead of a price.
         ErrorReporter.report(thr, getClass());

         return Double.NaN;
      }
   }

   /**
    * Places the level's limit order, or replaces it when its quantity or
    * price no longer matches the level.
    */
   private void assureLevel(final int level)
   {
      // Nothing is placed or replaced while the strategy is not registered.
      if (!isRegistered())
      {
         return;
      }

      try
      {
         final int levelQty = ((Integer)getAttribute(OrderParameter.withIndex(OrderParameter.QUANTITY, level))).intValue();

         final int offset = ((Integer)getAttribute(OrderParameter.withIndex(OrderParameter.OFFSET, level))).intValue();

         // A zero quantity leaves the level as it is, including any order already working for it.
         if (levelQty == 0)
         {
            return;
         }

         // The level's OFFSET, not its level number, sets how many ticks the price moves.
         final double computedLevelPrice = computeLevelPrice(offset);

         final String orderId = getLevelOrderId(level);

         CVSOrder levelOrder = findOrder(getAccount(), orderId);

         if (orderId != null)
         {
            // A stored id whose order cannot be found is left alone rather than placed again.
            if (levelOrder == null)
            {
               return;
            }

            final double orderPrice = levelOrder.getPrice();
            final int unfilledQty = OrderStatusHelper.getUnfilledQuantity(levelOrder);

            // A replace is needed when the unfilled quantity or the price differs from the level's
            // parameters. Example: QUANTITY 7 against 5 unfilled triggers a cancel/replace with a
            // 7-lot at the computed price.
            final boolean needToReplace = (levelOrder != null) && (unfilledQty != levelQty || !isEqualPrice(orderPrice, computedLevelPrice));

            // An order cancelled without replacement also falls through to the placement code
            // below.
            if (!needToReplace && !OrderStatusHelper.isCanceledNotReplaced(levelOrder))
            {
               return;
            }
         }
         else
         {
            if (getLevelOrderId(level) != null)
            {
               return;
            }
         }

         // Built as a day limit order on the strategy's instrument, with its side from BUY_SELL,
         // at the full level quantity and the computed price.
         MultiLegOrder order = OrderEntryFactory.buildDayOrder(
            null,
            (Side)getAttribute(OrderParameter.BUY_SELL),
            levelQty,
            getOrder(),
            computedLevelPrice,
            CVS.order.OrderType.LIMIT,
            Double.NaN
            );

         if (order == null)
         {
            return;
         }

         try
         {
            // With no id, the order is placed and the strategy saved; with an id, it is
            // cancel/replaced only while the current order is workable, and the level takes the
            // new id when the replace returns info.
            if (getLevelOrderId(level) == null)
            {
               setLevelOrderId(level, placeOrder(findPosition(getAccount()), order, "assureQuantityAndPrice").getOrderIdStr());

               save();
            }
            else if (OrderStatusHelper.isWorkable(levelOrder))
            {
               final OrderReplacedInfo info = cancelReplaceById(findPosition(getAccount()), getLevelOrderId(level), order, "assureQuantityAndPrice");

               if (info != null)
               {
                  setLevelOrderId(level, info.getNewOrderIdStr());
               }
            }
         }
         catch (ContingencyException eErr)
         {
            // ContingencyException goes to onError; any other failure is reported by the outer
            // catch.
            onError(eErr);
         }
      }
      catch (Throwable thr)
      {
         ErrorReporter.report(thr, getClass());
      }
   }

   @Override
   public ObjectListView getLinkedOrders()
   {
      return null;
   }

   @Override
   public String getTypeName()
   {
      StringBuffer sb = new StringBuffer();

      // Joins the side description of the order type and the instrument's display name, separated
      // by a space.
      sb.append(OrderTextFormatter.describeSide(getOrderType()));
      sb.append(" ");
      sb.append(getOrder().getDisplayName());

      return sb.toString();
   }

   /**
    * Applies a cancel/replace of a level order to the level parameters and
    * recomputes the total quantity.
    *
    * @param changingOrder
    * @param state
    * @param ev
    */
   @Override
   public void applyUpdate(final CVSOrder changingOrder, final MultiLegOrder state, final OrderEvent ev)
   {

      boolean found = false;

      // Stops at the first level whose stored id equals the changing order's id; when no level
      // matches, nothing changes.
      for (Enumeration levels = levelOrders.keys(); levels.hasMoreElements();)
      {
         int level = ((Integer)levels.nextElement()).intValue();

         final String levelOrderId = (String)levelOrders.get(level);

         found = applyFillToLevel(changingOrder, state, levelOrderId, level);

         if (found)
         {
            break;
         }
      }

      if (found == false)
      {
         return;
      }

      // TOTAL_QUANTITY becomes the sum of QUANTITY over levels 1..NUMBER_OF_LEVELS, skipping
      // levels with no value, so it follows the level just adjusted.
      int numberOfExits = findLargestExitIndex();
      int exitSum = 0;
      for (int i = 0; i < numberOfExits; i++)
      {
         final int level = i + 1;
         Integer xItemQty = (Integer)getAttribute(OrderParameter.withIndex(OrderParameter.QUANTITY, level));
         if (xItemQty != null)
         {
            exitSum += xItemQty.intValue();
         }
      }
      setAttribute(OrderParameter.TOTAL_QUANTITY, new Integer(exitSum), true);

      ContingencyLog.logParamsChanged(this, "changed by cxl/r: " + ev.getReason());
   }

   private boolean applyFillToLevel(final CVSOrder changingOrder, final MultiLegOrder state, final String levelOrderId, final int level)
   {
      if (levelOrderId == null || !levelOrderId.equals(changingOrder.getThisOrderId()))
      {
         return false;
      }

      // (1) Apply the price change to the level offset.
      final OrderParameter priceParam = OrderParameter.withIndex(OrderParameter.OFFSET, level);

      // The price change in whole ticks, rounded. Example: a changing price of 101.00, a state
      // price of 100.50 and tick 0.25 give 2; a BUY adds 2 to the offset, a SELL subtracts it.
      int priceFromFillInTicks = (int)Math.round((changingOrder.getPrice() - state.getPrice()) / getOrder().getTickSize());

      if (changingOrder.getBuySell() == Side.BUY)
      {
         setAttribute(priceParam, new Integer(((Integer)getAttribute(priceParam)).intValue() + priceFromFillInTicks), true);
      }
      else
      {
         setAttribute(priceParam, new Integer(((Integer)getAttribute(priceParam)).intValue() - priceFromFillInTicks), true);
      }

      // Added to the level QUANTITY: the state's current leg quantity minus the changing order's
      // remaining quantity, so 8 and 5 add 3.
      final int unfilledQty = state.getCurrentLegQuantity() - changingOrder.getRemainingQty();

      final OrderParameter qtyParam = OrderParameter.withIndex(OrderParameter.QUANTITY, level);

      setAttribute(qtyParam, new Integer(((Integer)getAttribute(qtyParam)).intValue() + unfilledQty), true);

      return true;
   }

   /**
    * Copies the edited fields into this strategy.
    *
    * @param edit
    */
   @Override
   protected void applyEditFields(final AbstractOrder edit)
   {
      super.applyEditFields(edit);

      setAttribute(OrderParameter.BUY_SELL, edit.getField(OrderParameter.BUY_SELL));

      final int numberOfExits = ((Integer)edit.getField(OrderParameter.NUMBER_OF_LEVELS)).intValue();

      setAttribute(OrderParameter.TOTAL_QUANTITY, edit.getField(OrderParameter.TOTAL_QUANTITY));
      setAttribute(OrderParameter.NUMBER_OF_LEVELS, new Integer(numberOfExits));

      // Only levels 1..the new NUMBER_OF_LEVELS are copied; attributes of higher levels keep their
      // old values.
      for (int level = 0; level < numberOfExits; level++)
      {
         final int index = level + 1;

         final OrderParameter qtyParam = OrderParameter.withIndex(OrderParameter.QUANTITY, index);
         final OrderParameter priceParam = OrderParameter.withIndex(OrderParameter.OFFSET, index);

         setAttribute(qtyParam, edit.getField(qtyParam));
         setAttribute(priceParam, edit.getField(priceParam));
      }

      // When registered, onPositionChanged places, adjusts or cancels orders to match the new
      // fields before listeners are notified.
      if (isRegistered())
      {
         onPositionChanged();
         notifyOrderChange();
      }
   }

   @Override
   public OrderState getOrderExtension()
   {
      final OrderState extension = super.getOrderExtension();

      for (int level = 0; level < findLargestExitIndex(); level++)
      {
         final int levelNumber = level + 1;

         String levelOrderId = getLevelOrderId(levelNumber);

         CVSOrder levelOrder = findOrder(getAccount(), levelOrderId);

         final OrderParameter qtyParam = OrderParameter.withIndex(OrderParameter.QUANTITY, levelNumber);
         final OrderParameter priceParam = OrderParameter.withIndex(OrderParameter.OFFSET, levelNumber);

         // Levels whose order is filled or partly filled get their QUANTITY and OFFSET parameters
         // marked in the returned extension; all other levels are left unmarked.
         if (levelOrder != null && OrderStatusHelper.isFilledOrPartiallyFilled(levelOrder))
         {
            extension.mark(qtyParam);
            extension.mark(priceParam);
         }
      }

      return extension;
   }

}
