package CVS.order;

/**
 * State of the OE connection.
 *
 */

public enum ConnectionState
{
  /**
   * Declaration order, not lifecycle order, sets ordinal(), and DISCONNECTED is 0.
   */
  DISCONNECTED,
  CONNECTED,
  DISCONNECTING,
  CONNECTING
}
