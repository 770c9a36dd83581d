/*
 * States a ConnectionEvent carries to describe what happened to a connection.
 */
package CVS.connection;

public enum ConnectionState 
{
  OPENED,
  CLOSED,
  DISCONNECTED,
  RECONNECTED,
  UNABLE_TO_CONNECT
}
