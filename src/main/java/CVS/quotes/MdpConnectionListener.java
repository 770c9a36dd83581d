/*
 * Turns client connection-state callbacks into MdpConnection handling: start → handleDisconnect,
 * update → handleReconnect, end → handleConnectionLost.
 */
package CVS.quotes;

import CVS.connection.StateListener;

class MdpConnectionListener implements StateListener {

    final MdpConnection connection;

    MdpConnectionListener(MdpConnection connection){
        this.connection = connection;
    }

    @Override
    public void onStart() {
        connection.handleDisconnect();
    }

    @Override
    public void onUpdate() {
        connection.handleReconnect();
    }

    @Override
    public void onEnd() {
        connection.handleConnectionLost();
    }
}
