package CVS.quotes;

/**
 * A source that delivers its queued updates when polled; a PollingThread calls it round after
 * round.
 */
interface ListenerDispatcher2 {
    void dispatchUpdates();
}
