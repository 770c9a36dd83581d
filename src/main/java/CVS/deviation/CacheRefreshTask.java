package CVS.deviation;

import CVS.util.TimerTask;

import java.util.Objects;

/**
 * Periodically clears expired entries from the deviation cache.
 */
class CacheRefreshTask extends TimerTask {

    /** The parent cache. */
    final DeviationCache owner;

    /**
     * Constructor, sets the owner.
     */
    CacheRefreshTask(DeviationCache owner) {
        super();

        // Fails at construction rather than on the timer thread.
        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    /**
     * Implements the main work.
     */
    @Override
    public void execute() {
        // Runs on the timer thread, so the cache must accept calls from it.
        owner.onTimer();
    }
}
