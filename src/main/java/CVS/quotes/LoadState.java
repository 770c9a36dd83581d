/*
 * Tracks a load cycle as a TimedFlag that is enabled only after update runs while a load is in
 * progress. beginLoad sets loading, and a following update turns that into loaded. Calling update
 * without a prior beginLoad clears every flag and records the current time, which getTimeout
 * returns.
 */
package CVS.quotes;

class LoadState
        implements TimedFlag {
    private boolean loading;
    private boolean loaded;
    private boolean failed;
    /**
     * Stays 0 until update runs with no load in progress.
     */
    private long timestamp;

    LoadState(ServerAPI paramServerAPI) {
    }

    @Override
    public boolean isEnabled() {
        return this.loaded;
    }

    public void update() {
        if (this.loading) {
            this.loading = false;
            this.loaded = true;
            this.failed = false;
        } else {
            this.loading = false;
            this.loaded = false;
            this.failed = false;
            this.timestamp = System.currentTimeMillis();
        }
    }

    public void beginLoad() {
        this.loading = true;
        this.loaded = false;
    }

    public void reset() {
        this.loading = false;
        this.loaded = false;
        this.failed = false;
    }

    @Override
    public long getTimeout() {
        return this.timestamp;
    }
}
