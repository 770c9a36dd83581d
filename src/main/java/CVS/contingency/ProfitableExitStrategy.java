/*
 * Keeps one profitable exit limit order, in exit slot 0, in line with the position this
 * contingency is attached to. On each position change, onPositionChanged works out the exit
 * quantity still open and the limit price. It then deletes the exit when nothing remains, places a
 * new day LIMIT order and saves its id, or cancel/replaces the working exit when quantity or price
 * differ. The price is the PRICE attribute, or the reference price shifted by OFFSET ticks when
 * PRICE is NaN. applyUpdate writes cancel/replace edits back into OFFSET and PRICE so later
 * rebuilds keep the edited price.
 */
package CVS.contingency;

import CVS.collections.ObjectListView;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry2.CacheServices;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.order.algo.AbstractOrder;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.util.ErrorReporter;

class ProfitableExitStrategy extends ContingencyOrder {

   /**
    * Every other constructor calls this() first, so the contingency type is set before the order,
    * entry, positions or contingency is attached.
    */
   public ProfitableExitStrategy() {
      super(CVS.contingency.OrderType.PROFITABLE_EXIT);
   }

   public ProfitableExitStrategy(final CVSOrder order) {
      this();
      attachOrder(order);
   }

   public ProfitableExitStrategy(final OrderEntry entry) {
      this();
      // The entry is attached with its whole order quantity as the position to exit.
      attachPosition(entry, entry.getOrderQuantity());
   }

   public ProfitableExitStrategy(final ObjectListView positions) {
      this();
      attachPositions(positions);
   }

   public ProfitableExitStrategy(final SimpleContingency simpleContingency) {
      this();
      attachContingency(simpleContingency);
   }

   @Override
   public void release() {
      // An instance already released returns here, so a repeated call does not reach super.release
      // again.
      if ( isReleased2() ) {
         return;
      }

      super.release();
   }

   @Override
   protected void initialize() {
      super.initialize();
   }

   @Override
   public void register(final CacheServices orderEntry, final String fqAccount) {
      super.register(orderEntry, fqAccount);

      // When order updates are allowed, the exit is synced with the position straight after
      // registration rather than waiting for the next position event.
      if ( allowsOrderUpdate() ) {
         onPositionChanged();
      }
   }

   @Override
   public void unregister(final CacheServices orderEntry, final String fqAccount) {
      // Only slot 0 is checked: an exit that is present but not yet submitted is looked up by its
      // current id and canceled before the base class unregisters.
      final ExitOrders exitOrders = getExit(0);
      if ( exitOrders != null && !exitOrders.isSubmitted() ) {
         final CVSOrder savedExitOrder = findOrder(
               getAccount(), exitOrders.getCurrentExitId());
         cancelOrder(savedExitOrder, "unregister");
      }
      super.unregister(orderEntry, fqAccount);
   }

   @Override
   public MultiLegOrder createExitOrder(PositionState state, int fill) {

      // Any failure in computeBuySell is printed and treated as no side; each null return in this
      // method means no exit order should be sent (no side, zero quantity or NaN price).
      Side marketSide = null;
      try {
         marketSide = computeBuySell();
      } catch (Throwable ignored) {
         ignored.printStackTrace();
      }
      if (marketSide == null) {
         return null;
      }
      int qty = computeExitAvailable(state,fill);
      if ( qty == 0 ) {
         return null;
      }

      double price = calculatePrice();
      if ( Double.isNaN( price ) ) {
         return null;
      }
      return OrderEntryFactory.buildDayOrder(
            null,marketSide,qty,getContract(),price, OrderType.LIMIT,Double.NaN);
   }

   @Override
   protected synchronized void onPositionChanged() {
      // Inactive contingencies ignore position changes entirely.
      if ( !isActive() ) {
         return;
      }

      // does exit qty remain or not?
      final int exitQty = computeExitAvailable(PositionState.PLACED,0);
      if ( exitQty == 0 ) {
         // remove activity exit
         deleteExitOrder(0, "qty=0");
         return;
      }

      ThreadAffinityGuard.getInstance().awaitRelease("profitable_assure");

      // no exit order id saved yet, so a new order has to be placed
      boolean placeOrder = getExitOrderIdAt(0) == null;
      CVSOrder exitOrder = getExitOrder(0);
      // A saved exit id whose order cannot be found returns without placing or replacing, so no
      // second exit is sent for slot 0.
      if ( exitOrder == null && !placeOrder ) {
         return;
      }
      // build the exit order for the current quantity and price
      final MultiLegOrder leg0 = createExitOrder(PositionState.PLACED,0);
      if (leg0 == null) {
         return;
      }
      if( exitOrder != null ) {
         // A filled exit updates the overall fill first; if that completes the contingency the
         // status becomes COMPLETE_FILLED, otherwise the slot is treated like a canceled exit and
         // a new order is placed for what remains.
         if ( exitOrder.getState() == OrderStatus.FILLED ) {
            // the exit order was filled
            updateOverallFilled();
            if ( isComplete() ) {
               setStatus(OrderState2.COMPLETE_FILLED,
                     "exit is filled");
               return;
            }
            // consider the same as canceled activity exit
            exitOrder = null;
            placeOrder = true; // place a new one
         }
         else if (exitOrder.getState() == OrderStatus.CANCELED) {
            exitOrder = null;
            placeOrder = true;
         }
      }

      // exit order exists and is not filled or canceled
      if ( exitOrder != null ) adjustOrderQuantity(exitOrder,leg0);
      if ( !placeOrder ) {
         if ( exitOrder == null ) {
            return;
         }
         // Quantities must match exactly and prices are compared through the contract's
         // compareValues rather than == on doubles; for example, a working exit of 5 at the same
         // price as the new leg of 5 returns with no order traffic.
         final double exitPrice = exitOrder.getPrice();
         final int exitLegQty;
         try {
            // A failure reading the working quantity is reported and the sync is abandoned without
            // sending anything.
            exitLegQty = exitOrder.getQuantity();
         } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
            return;
         }
         if ( exitLegQty == leg0.getCurrentLegQuantity() &&
               getContract().compareValues(exitPrice,
                     leg0.getPrice()) == 0 ) {
            return; // no changes
         }
      }

      // changes in price or qty.
      try {
         // A new placement stores the returned id in slot 0 and persists it with save(); a replace
         // only swaps the old id for the new one. A null result leaves the stored id unchanged in
         // either case.
         if ( placeOrder ) {
            // place a new exit order
            final OrderPlacedInfo placedInfo = placeOrder(
                  findPosition(getAccount()),
                  leg0, "assureQuantityAndPrice");
            if ( placedInfo != null ) {
               setExitOrderId(0,placedInfo.getOrderIdStr());
               save();
            }
         } else {// replace an active exit order
            final String savedExitOrderId = getExitOrderIdAt(0);
            final OrderReplacedInfo replaceInfo = cancelReplaceById(findPosition(getAccount()),
                  savedExitOrderId, leg0, "assureQuantityAndPrice");
            if (replaceInfo != null) {
               replaceExitOrderId(0,savedExitOrderId,replaceInfo.getNewOrderIdStr());
            }
         }

         ThreadAffinityGuard.getInstance().awaitRelease("profitable_assure_place");

      } catch (ContingencyException  e) {
         onError(e);
      }
   }

   /**
    * PRICE wins when it is set; when it is NaN the price is reference + direction × OFFSET × tick,
    * with direction +1 when the reference level reports BUY and -1 otherwise. Example: reference
    * 100.00, tick 0.25, OFFSET 4 gives 101.00 for BUY and 99.00 otherwise. Any exception, such as
    * a null attribute being unboxed, is reported and yields NaN, which makes createExitOrder
    * return null.
    */
   private double calculatePrice() {
      try {
         final PriceLevel level = getReferencePriceAndSign();
         final int direction = level.getInstrument() == Side.BUY ? 1 : -1;
         final double reference = level.getPrice();

         final double tick = getContract().getTickSize();
         double result = (Double)getAttribute(OrderParameter.PRICE);
         if (Double.isNaN(result)) {
            result = reference + direction *
                  ((Integer)getAttribute(OrderParameter.OFFSET)).intValue()*tick;
         }
         return result;
      } catch (Throwable e) {
         ErrorReporter.report(e,getClass());
      }
      return Double.NaN;
   }

   /**
    * Folds a cancel/replace edit into the parameters: the price move in whole ticks, (old − new) /
    * tick rounded, is added to OFFSET for a BUY order and subtracted otherwise, and the new price
    * is stored in PRICE. Example: BUY old 101.00, new 100.50, tick 0.25 gives a difference of 2,
    * so OFFSET 4 becomes 6. The first block matches the tracked first or second exit order by
    * identity, the second matches the saved slot 0 id against the order's THIS_ORDER tag, and each
    * block runs whenever its own test holds.
    */
   @Override
   public void applyUpdate(final CVSOrder oldOrder, final MultiLegOrder edit,OrderEvent event) {
      final CVSOrder firstOrder = getFirstExitOrder(0);
      final CVSOrder secondOrder = getSecondExitOrder(0);

      if ( oldOrder == firstOrder || oldOrder == secondOrder ) {


         final int offsetDiff =
            (int) Math.round((oldOrder.getPrice() - edit.getPrice()) / getContract().
            getTickSize());
         if (oldOrder.getBuySell() == Side.BUY) {
            setAttribute(OrderParameter.
              OFFSET, ( (Integer) getAttribute(OrderParameter.OFFSET)).intValue() + offsetDiff, true);
         }
         else {
            setAttribute(OrderParameter.
              OFFSET, ( (Integer) getAttribute(OrderParameter.OFFSET)).intValue() - offsetDiff, true);
         }
         setAttribute(OrderParameter.PRICE, edit.getPrice(), true);

         ContingencyLog.logParamsChanged(this, "changed by cxl/r: " + event.getReason());
      }
      String savedId = getExitOrderIdAt(0);
      CVSOrder replacedEntry = oldOrder;
      if ( savedId != null && savedId.equals(
            replacedEntry.getTag(OrderLinkType.THIS_ORDER)) )  {
         final int offsetDiff =
            (int) Math.round((replacedEntry.getPrice() - edit.getPrice()) / getContract().
            getTickSize());
         if (replacedEntry.getBuySell() == Side.BUY) {
            setAttribute(OrderParameter.
              OFFSET, ( (Integer) getAttribute(OrderParameter.OFFSET)).intValue() + offsetDiff, true);
         }
         else {
            setAttribute(OrderParameter.
              OFFSET, ( (Integer) getAttribute(OrderParameter.OFFSET)).intValue() - offsetDiff, true);
         }
         setAttribute(OrderParameter.PRICE, edit.getPrice(), true);

         ContingencyLog.logParamsChanged(this, "changed by cxl/r: " + event.getReason());
      }
   }

   @Override
   protected boolean isFilledOrder(final CVSOrder order) {
      if ( super.isFilledOrder(order) ) {
         return true;
      }

      if ( order == null ) {
         return false;
      }

      // Besides what super recognizes, a STOP entry order counts as filled: the profitable exit
      // is placed at once.
      if ( order.getExchange() == OrderType.STOP ) {
         return true;
      }
      return false;
   }

   @Override
   protected void applyEditFields(AbstractOrder order) {
      super.applyEditFields(order);
      // All fields are read from the edit under the PROFITABLE_EXIT key, whatever type the edit
      // itself carries.
      final CVS.contingency.OrderType currentType = CVS.contingency.OrderType.PROFITABLE_EXIT;

      setAttribute(OrderParameter.OFFSET,
        order.getField(currentType, OrderParameter.OFFSET));
      setAttribute(OrderParameter.PRICE,
        order.getField(currentType, OrderParameter.PRICE));
      setAttribute(OrderParameter.REVERSE_FLAG,
        order.getField(currentType, OrderParameter.REVERSE_FLAG));
      setAttribute(OrderParameter.BUY_SELL, order.getField(currentType, OrderParameter.BUY_SELL));
      setAttribute(OrderParameter.QUANTITY, order.getField(currentType, OrderParameter.QUANTITY));

      // For an active contingency the edit takes effect at once: the exit is re-synced to the new
      // price and quantity, then listeners are notified.
      if (isActive()) {
         onPositionChanged();
         notifyOrderChange();
      }
   }
}
