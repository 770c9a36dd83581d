/*
 * Callback contract notified once an activity log session is loaded.
 */
package CVS.order.log;

public interface ActivityLogHandler
{
    public void onSessionLoaded(Session2 session);
}
