/*
 * Immutable WindowSpec pairing a WindowUnit (sessions or days) with a count. The owner is only
 * checked for null, and the count is stored unchecked.
 */
package CVS.quotes;

import java.util.Objects;

class DefaultWindowSpec implements WindowSpec
{
   private WindowUnit unit;
   private int count;

   public DefaultWindowSpec(ChartApi owner, WindowUnit unit, int count)
   {
      super();
      Objects.requireNonNull(owner);
      this.unit = unit;
      this.count = count;
   }

   @Override
   public WindowUnit getUnit()
   {
      return unit;
   }

   @Override
   public int getCount()
   {
      return count;
   }
}
