/*
 * Keeps one shared manager that holds a list of Refreshable caches and hooks a LoginStateListener
 * into SessionManager when it is created. That listener drives the static refreshAll and
 * releaseAll over the list. CachedValue objects register themselves in their constructor, and
 * register skips an object already present.
 */
package CVS.resource;

import CVS.LifecycleObject;
import CVS.SessionManager;
import CVS.collections.ObjectList;

/**
 * Singleton that refreshes or releases all registered caches when the session state changes.
 */
public class CacheManager extends LifecycleObject{
    
    private LoginStateListener listener;
    private static volatile CacheManager instance = null;
    /**
     * Static, but created only by the private constructor, so the static methods need getInstance
     * to have run first.
     */
    private static ObjectList listeners;
    
    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        
        return instance;
    }
    
    
    static void releaseAll() {
        // Walks from the end. Each holder is locked on its class, so holders of the same class are
        // released or refreshed one at a time.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            Refreshable referenceHolder = ((Refreshable) listeners.get(i));
            if (referenceHolder != null) {
                synchronized (referenceHolder.getClass()) {
                    if (referenceHolder != null) {
                        referenceHolder.release();
                    }
                }
            }
        }
    }

    
    static void refreshAll() {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            Refreshable referenceHolder = ((Refreshable) listeners.get(i));
            if (referenceHolder != null) {
                synchronized (referenceHolder.getClass()) {
                    referenceHolder.refresh();
                }
            }
        }
    }
    
    
    private CacheManager() {
        listeners = new ObjectList();
        listener = new LoginStateListener(this);
        SessionManager.getInstance().addListener(listener);
    }
    
    
    @Override
    public void release() {
        if (listener != null) {
            SessionManager.getInstance().removeListener(listener);
            listener = null;
        }

        listeners.clear();
        listeners.release();
        
        super.release();

        // Clears the singleton only if it is still this one, so the next getInstance builds a
        // fresh manager and listener.
        synchronized (CacheManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
    
    
    /**
     * Register a refreshable object, once only.
     * 
     * @param referenceHolder
     */
    public void register(Refreshable referenceHolder) {
        if (listeners.indexOf(referenceHolder) == -1) {
            listeners.add(referenceHolder);
        }
    }


}
