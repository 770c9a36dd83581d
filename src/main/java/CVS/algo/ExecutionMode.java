package CVS.algo;

// how do we execute the action queue
public enum ExecutionMode {
    /**
     * ActionQueue starts in IN_THE_PROCESSING_THREAD mode.
     */
    WHEN_ACTIONS_ARE_SCHEDULED, // run directly when enqueued
    IN_THE_PROCESSING_THREAD // from within the worker thread
}
