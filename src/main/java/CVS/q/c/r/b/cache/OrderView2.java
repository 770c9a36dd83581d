/*
 * Wraps an OrderEntry and its owning Instrument, reading price, quantity, side and text straight
 * from the entry; release drops only the owner link and keeps the entry.
 */
package CVS.q.c.r.b.cache;

import CVS.dom.connection.OrderEntry;
import CVS.order.Side;

public class OrderView2
{
   private OrderEntry order;
   private Instrument owner;

   OrderView2(OrderEntry o, Instrument owner)
   {
      order = o;
      this.owner = owner;
   }

   void release()
   {
      owner = null;
   }

   public double getPrice()
   {
      // The price reported is the entry's average price.
      return order.getAveragePrice();
   }

   public PositionSide getSide()
   {
      // BUY maps to LONG and SELL to SHORT; any other side yields null, so callers must allow for
      // it.
      if (order.getSide() == Side.BUY)
      {
         return PositionSide.LONG;
      }
      else if (order.getSide() == Side.SELL)
      {
         return PositionSide.SHORT;
      }
      
      return null;
   }

   public long getQuantity()
   {
      return order.getOrderQuantity();
   }

   public OrderEntry getOrder()
   {
      return order;
   }

   @Override
   public String toString()
   {
      return order.toString();
   }
}
