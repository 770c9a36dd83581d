/*
 * Each addFill or addPosition call appends to fills and reruns recalculate over the whole list, so
 * the derived side, quantity and price always reflect every fill added so far. The three getters
 * override PriceLevel and return these derived values instead of those passed to the superclass
 * constructor.
 */
package CVS.contingency;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.Side;

import java.util.Iterator;

// Nets a list of tracked positions into one side, quantity and
// average price.
class AggregatePosition extends PriceLevel
{

   //A list of low level tracked positions
   private ObjectList fills = new ObjectList();
   private Side side;
   private int netQuantity;
   private double averagePrice;

   public AggregatePosition()
   {
      super(Side.BUY, 0, Double.NaN);

      netQuantity = 0;
      side = Side.BUY;
      averagePrice = Double.NaN;
   }

   public void addPosition(final ObjectListView newFills)
   {
      fills.addAll(newFills);
      recalculate();
   }

   public void addFill(final TrackedPosition position)
   {
      fills.add(position);
      recalculate();
   }

   /**
    * Buys add to the signed net and sells subtract from it, with a zero net reported as BUY, while
    * premium and filledQty sum every fill whatever its side, so the price is averaged over all
    * fills, not over the net. Example: BUY 10 at 5.0 and SELL 4 at 6.0 give net +6, side BUY,
    * quantity 6 and price 74/14 ≈ 5.29.
    */
   private void recalculate()
   {
      int positiveSide = 0;
      double premium = 0.0;
      int filledQty = 0;

      for (Iterator i = fills.iterator(); i.hasNext();)
      {
         TrackedPosition fill = (TrackedPosition)i.next();

         int qty = fill.getQuantity();

         if (fill.getInstrument() == Side.BUY)
         {
            positiveSide += qty;
         }

         if (fill.getInstrument() == Side.SELL)
         {
            positiveSide -= qty;
         }

         premium += qty * fill.getPrice();
         filledQty += qty;
      }

      side = positiveSide >= 0 ? Side.BUY : Side.SELL;
      netQuantity = Math.abs(positiveSide);

      // With no fills this is 0.0/0, which yields NaN, the same starting price the constructor
      // sets.
      averagePrice = premium / filledQty;
   }

   @Override
   public Side getInstrument()
   {
      return side;
   }

   @Override
   public int getQuantity()
   {
      return netQuantity;
   }

   @Override
   public double getPrice()
   {
      return averagePrice;
   }

   public ObjectListView toPosition()
   {
      return fills.getView();
   }
}
