/*
 * Receives each connection state transition as the previous and the new state.
 */
package CVS.quotes;

/**
 * Connection (state) listener.
 */
public interface StateListener2 {
   void onStateChanged(ConnectionState prevState, ConnectionState state);
}
