package CVS.resource;

/**
 * Object who holds a cache that is managed by the cache manager.
 */
public interface Refreshable {

    /**
     * Get rid of the cached value.  
     */
    public void release();
    
    
    /**
     * Make sure we always get a fresh value. 
     */
    public void refresh();
}
