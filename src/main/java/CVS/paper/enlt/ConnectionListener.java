/*
 * Application event listener that closes the test dialog through TesterWindowManager when an event
 * of type 2 arrives; all other types are ignored.
 */
package CVS.paper.enlt;

import CVS.ByteEventListener;

class ConnectionListener implements ByteEventListener {
    @Override
    public void onEvent(byte eventType) {
        if (eventType == 2) {
            manager.closeDialog();
        }
    }

    ConnectionListener(TesterWindowManager manager) {
        super();
        this.manager = manager;
    }

    final TesterWindowManager manager;
}
