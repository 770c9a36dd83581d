/*
 * Callback that is handed one LogEntry at a time.
 */
package CVS.order.log;

public interface LogEntryListener
{
  public void onEntry(LogEntry entry);

}
