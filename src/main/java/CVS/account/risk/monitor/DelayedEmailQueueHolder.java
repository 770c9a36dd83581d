/*
 * Creates the single DelayedEmailQueue lazily through CachedValue, and shuts it down when the
 * cached value is disposed.
 */
package CVS.account.risk.monitor;

import CVS.resource.CachedValue;

class DelayedEmailQueueHolder extends CachedValue {

    @Override
    protected Object create() {
        return new DelayedEmailQueue();
    }

    @Override
    protected void dispose(Object value) {
        ((DelayedEmailQueue) value).shutdown();
    }
    
}
