/*
 * Immutable SessionFilter holding open and close inclusion flags, a FutureMonthCode session spec
 * and a bar cap, all fixed at construction. The owner is only checked for null.
 */
package CVS.quotes;

import CVS.contract.FutureMonthCode;

import java.util.Objects;

class DefaultSessionFilter implements SessionFilter
{
   private boolean includeOpen;
   private boolean includeClose;
   private FutureMonthCode sessionSpec;
   private int maxBars;

   public DefaultSessionFilter(ChartApi owner, boolean includeOpen, 
         boolean includeClose, FutureMonthCode sessionSpec, int maxBars)
   {
      super();
      Objects.requireNonNull(owner);
      this.includeOpen = includeOpen;
      this.includeClose = includeClose;
      this.sessionSpec = sessionSpec;
      // maxBars is stored as given with no range check, so zero or negative values pass through
      // unchanged.
      this.maxBars = maxBars;
   }

   @Override
   public boolean isIncludeOpen()
   {
      return includeOpen;
   }

   @Override
   public boolean isIncludeClose()
   {
      return includeClose;
   }

   @Override
   public FutureMonthCode getSessionSpec()
   {
      return sessionSpec;
   }

   @Override
   public int getMaxBars()
   {
      return maxBars;
   }
}
