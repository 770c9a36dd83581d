package CVS.quotes;

/**
 * Receives the new status from notifyStatusListeners, on the thread that changed it.
 */
public interface ConnectionStatusListener {
   /**
    * Connection status changed notification
    * @param status
    */
   public void onConnectionStatusChanged(ConnectionStatus status);
}
