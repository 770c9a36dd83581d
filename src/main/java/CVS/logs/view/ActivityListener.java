/*
 * Callback for a log model: a full reload, or one newly added entry.
 */
package CVS.logs.view;

public interface ActivityListener {
    public void onRefresh();

    public void onEvent(LogEntry event);

} // ActivityListener
