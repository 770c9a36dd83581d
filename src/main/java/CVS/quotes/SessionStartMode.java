package CVS.quotes;

/**
 * Enumeration type for the anchor of intraday periods. 
 * <p>OPEN_RESUME: Intraday periods start at the latest resume after a trading
 * break, or at the session open when there is none. 
 * <p>OPEN: Intraday periods start at the session open. 
 * <p>MINUTES: Intraday periods start this number of minutes after the open.
 */
public enum SessionStartMode
{
   /**
    * For MINUTES, BarComparator adds AnchorRule.getMinutes() to the session open.
    */
   OPEN_RESUME, OPEN, MINUTES;
}
