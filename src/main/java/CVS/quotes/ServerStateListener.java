/*
 * Turns external source status changes into the validator's reload flags, which ValidationTask
 * later acts on.
 */
package CVS.quotes;

/**
 * Callback for external source connection status changes.
 */
class ServerStateListener implements ConnectionStatusListener {

    final ContractValidator owner;

    /**
     * Initializes server listener.
     */
    ServerStateListener(ContractValidator owner) {
        if (owner == null) {
            throw new NullPointerException();
        }

        this.owner = owner;
    }

    @Override
    public void onConnectionStatusChanged(ConnectionStatus status) {
        if (status == ConnectionStatus.ONLINE) {
            owner.pendingEnable = true;
        }
        else {
            owner.pendingDisable = true;
        }
    }

}
