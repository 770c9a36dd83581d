/*
 * Supplies the session start mode and minute offset that anchor intraday bar windows.
 */
package CVS.quotes;

public interface AnchorRule
{
   public SessionStartMode getMode();

   public int getMinutes();
}
