/*
 * Checked exception with a fixed message about a request made in the events thread.
 */
package CVS.connection;

public class EventsThreadException extends Exception
{
  public EventsThreadException()
  {
    super("Request in events thread");
  }
}
