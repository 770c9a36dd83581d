package CVS.exchange.validator;

/**
 * A listener for the validator connection status events
 */
public interface ConnectionStatusListener
{
  /**
   * May be called twice with ONLINE: once after a successful login and once on a CONNECTED event.
   */
  void onStateChanged(ConnectionState connectionState);

}
