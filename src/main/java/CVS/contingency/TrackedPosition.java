/*
 * Holds one side, quantity and price through PriceLevel plus a string tag; when built from an
 * OrderEntry, the tag is that entry's order id value.
 */
package CVS.contingency;

import CVS.dom.connection.OrderEntry;
import CVS.order.Side;

class TrackedPosition extends PriceLevel
{
   private String tag;

   public TrackedPosition(final OrderEntry entry)
   {
      this(entry.getSide(), entry.getOrderQuantity(), entry.getQuantity());
      setTag(entry.getOrderIdValue());
   }

   public TrackedPosition(final Side side, final int quantity, final double price)
   {
      super(side, quantity, price);
   }

   public void setTag(String tag)
   {
      this.tag = tag;
   }

   public String getTag()
   {
      return tag;
   }

}
