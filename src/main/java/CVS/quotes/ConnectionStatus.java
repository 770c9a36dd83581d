package CVS.quotes;

/**
 * Enumeration describing current connection status
 * <ul><li>online</li><li>offline</li></ul>
 */
public enum ConnectionStatus {
   /**
    * There is no intermediate state, so connect() treats OFFLINE as the condition to retry.
    */
   ONLINE, OFFLINE
}
