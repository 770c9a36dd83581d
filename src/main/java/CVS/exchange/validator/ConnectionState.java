package CVS.exchange.validator;

/**
 * Current state of the connection
 */
public enum ConnectionState
{
  /** The connection is active */
  ONLINE,
  /** The client is disconnected */
  OFFLINE;
}
