package CVS.workspace;

/**
 * Kinds of connection events shown in the connection event log.
 */
enum LogEventType
{
    OPENED,
    CLOSED,
    DISCONNECTED,
    RECONNECTED,
    UNABLE_TO_CONNECT
}
