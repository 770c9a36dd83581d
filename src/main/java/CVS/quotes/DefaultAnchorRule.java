/*
 * AnchorRule whose mode and minute count are fixed at construction. The owner argument is only
 * checked for null and is not kept.
 */
package CVS.quotes;

import java.util.Objects;

class DefaultAnchorRule implements AnchorRule
{
   private SessionStartMode mode;
   private int minutes;

   public DefaultAnchorRule(ChartApi owner, SessionStartMode mode, int minutes)
   {
      super();
      Objects.requireNonNull(owner);
      this.mode = mode;
      // BarComparator reads minutes only in MINUTES mode.
      this.minutes = minutes;
   }

   @Override
   public SessionStartMode getMode()
   {
      return mode;
   }

   @Override
   public int getMinutes()
   {
      return minutes;
   }
}
