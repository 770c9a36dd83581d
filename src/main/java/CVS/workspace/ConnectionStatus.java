package CVS.workspace;

/**
 * The various states the application's account may find itself in.
 */
enum ConnectionStatus
{
  CONNECTED,

  DISCONNECTED,

  /**
   * Set by the reconnect panels when a reconnect task starts.
   */
  RECONNECTING,

  RELOADING,

  STARTING_UP;
}
