package CVS.quotes;

import CVS.contract.FutureMonthCode;

/**
 * Limits a series by session: open and close inclusion, a session spec and a maximum bar count.
 */
public interface SessionFilter
{
   public boolean isIncludeOpen();

   public boolean isIncludeClose();

   public FutureMonthCode getSessionSpec();

   public int getMaxBars();
}
