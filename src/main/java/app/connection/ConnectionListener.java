/*
 * Callbacks a Connection uses: one call per message, numbered events, and pending data gathered
 * when the feed starts.
 */
package app.connection;

public interface ConnectionListener {

    public void onMessage(String message);
    
    public void onEvent(int eventId);

    public String getPendingData();
    
}
