/*
 * Resolution2 that fixes a type and a count at construction. For INTRADAY, BarComparator reads the
 * count as minutes per bar, so 5 means 300,000 ms windows.
 */
package CVS.quotes;

import java.util.Objects;

class DefaultResolution implements Resolution2
{
   private ResolutionType type;
   private int count;

   public DefaultResolution(ChartApi owner, ResolutionType type, int count)
   {
      super();
      Objects.requireNonNull(owner);
      this.type = type;
      this.count = count;
   }

   @Override
   public ResolutionType getType()
   {
      return type;
   }

   @Override
   public int getCount()
   {
      return count;
   }
}
