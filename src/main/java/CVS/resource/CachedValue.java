package CVS.resource;

/**
 * Representation of a value that may be created one the first time it is used.  
 * The value can be refreshed or disposed by the cache manager when necessary and
 * connection status is changed.
 */
public abstract class CachedValue implements Refreshable {

    /**
     * Cached value managed by the cache manager.
     */
    private volatile Object value;
    
    
    /**
     * Constructor.
     */
    public CachedValue() {
        // Every instance registers itself, so the manager refreshes and releases it on session
        // changes.
        CacheManager manager = CacheManager.getInstance();
        manager.register(this);
    }

    
    @Override
    public void release() {
        // The volatile field lets the unlocked check see the latest value. It is checked again
        // under the lock before disposing.
        if (value != null) {
            synchronized (this) {
                if (value != null) {
                    dispose(value);
                }
                value = null;
            }
        }
    }

    
    @Override
    public void refresh() {
        synchronized (this) {
            Object old = value;
            value = null;
            if (old != null) {
                dispose(old);
            }

            // The old value is disposed before its replacement is created.
            value = create();
        }
    }

    
    /**
     * Return the value managed by the cache.  If none is available, create it and return 
     * the newly created value.
     * 
     * @return value
     */
    public Object getOrCreate() {
        // Double-checked creation runs create once while a value is held. If create returns null,
        // it is retried on the next call.
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    value = create();
                }
            }
        }

        return value;
    }
    
    
    /**
     * Create the value if absent, or when it must be refreshed.
     * 
     * @return created value
     */
    protected abstract Object create();
    
    
    /**
     * Dispose a value previously created.
     * 
     * @param value
     */
    protected abstract void dispose(Object value);    
}
