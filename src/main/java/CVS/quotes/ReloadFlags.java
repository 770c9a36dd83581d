package CVS.quotes;

/**
 * Packs reload flags for both connection and state.
 */
class ReloadFlags implements ConnectionStatus2 {

    /** indicates on connect */
    private boolean enableReload;

    /** indicates on dispose */
    private boolean disableReload;

    /**
     * Init for both enable and disable modes.
     */
    public ReloadFlags(ContractValidator owner, boolean onConnect, boolean onDispose) {
        // The owner is checked for null but not stored.
        if (owner == null) {
            throw new NullPointerException();
        }

        enableReload = onConnect;
        disableReload = onDispose;
    }

    /**
     * isConnected reports the enable reload flag and isReady the disable reload flag.
     */
    @Override
    public boolean isConnected() {
        return enableReload;
    }

    @Override
    public boolean isReady() {
        return disableReload;
    }

}
