/*
 * Names eleven connection states as plain constants without data or behavior.
 */
package CVS;

public enum ConnectionState {
    IDLE, ERROR, LOGGING_IN, LOGGED_IN, DISCONNECTED, RECONNECTED, RELOADED, LOGGING_OUT, LOGGED_OUT,  CLOSING, CLOSED
}
