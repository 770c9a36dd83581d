package CVS.account.risk.monitor;

import CVS.resource.CachedValue;

/**
 * Creates the queue, and with it the timer, on the first getInstance(). Shutdown is passed on to
 * the queue.
 */
class DelayedEmailQueueHolder extends CachedValue<DelayedEmailQueue> {

    @Override
    protected DelayedEmailQueue create() {
        return new DelayedEmailQueue();
    }

    @Override
    protected void shutdown(DelayedEmailQueue value) {
        value.shutdown();
    }
    
}
