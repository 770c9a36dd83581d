/*
 * Maps server connection state changes onto the overlay handler: DISCONNECTED or RECONNECTING
 * shades the host window, RECONNECTED removes the shade, and other states change nothing.
 */
package CVS.M.overlay;

import CVS.quotes.StateListener2;
import CVS.quotes.ConnectionState;

class ConnectionStateListener implements StateListener2 {
    final ServerStatusOverlayHandler handler;

    ConnectionStateListener(ServerStatusOverlayHandler handler) {
        if (handler == null)
            throw new NullPointerException();

        this.handler = handler;
    }

    @Override
    public void onStateChanged(ConnectionState previous, ConnectionState newState) {
        // Notifications that repeat the same state are ignored, so only real transitions drive
        // shade and unshade.
        if (previous != newState) {
            if (newState == ConnectionState.DISCONNECTED || newState == ConnectionState.RECONNECTING) {
                handler.shade();
            } else if (newState == ConnectionState.RECONNECTED) {
                handler.unshade();
            }
        }
    }
}
