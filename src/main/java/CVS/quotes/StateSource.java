/*
 * Publishes the current connection state and manages listeners for its changes.
 */
package CVS.quotes;

/**
 * Connection (state) event source.
 */
public interface StateSource {
   void addStateListener(StateListener2 x);
   
   void removeStateListener(StateListener2 x);
   
   ConnectionState getState();
}
