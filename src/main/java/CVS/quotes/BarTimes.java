/*
 * Fixed record of one bar's open, close and last-update times and its index. Nothing changes these
 * values after construction.
 */
package CVS.quotes;

import java.util.Objects;

public class BarTimes
{
   private long openTime;
   private long closeTime;
   private long lastUpdate;
   private int index;

   /**
    * Package-private, so only this package creates bars. The owner is checked for null and then
    * discarded.
    */
   BarTimes(ChartApi owner, 
         long openTime, long closeTime, long lastUpdate, int index)
   {
      super();
      Objects.requireNonNull(owner);
      this.openTime = openTime;
      this.closeTime = closeTime;
      this.lastUpdate = lastUpdate;
      this.index = index;
   }

   public long getOpenTime()
   {
      return openTime;
   }

   public long getCloseTime()
   {
      return closeTime;
   }

   public long getLastUpdate()
   {
      return lastUpdate;
   }

   public int getIndex()
   {
      return index;
   }
}
