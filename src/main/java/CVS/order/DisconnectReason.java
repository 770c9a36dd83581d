package CVS.order;

/**
 * Enumeration for all the possible DisconnectReason field values.
 */
public enum DisconnectReason
{
  /**
   * toString gives the constant name, and valueOf rejects any other spelling.
   */
  USER_ACTION,
  SERVER_ACTION_CONNECTED_FROM_SOMEWHERE_ELSE,
  SERVER_ACTION_ACCESS_DENIED,
  SERVER_ACTION_UNKNOWN_REASON,
  SERVER_ACTION_FORCED_LOGOUT,
  CONNECTION_LOST,
  TIMEOUT,
  CONNECT_AT_STARTUP,
  INACTIVITY
}
