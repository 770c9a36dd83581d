package CVS.A.logs;

/**
 * OFFLINE is what LogsServer reports when released or not connected.
 */
public enum ServerStatus {
    OFFLINE,
    ONLINE,
    OVERLOADED
}
