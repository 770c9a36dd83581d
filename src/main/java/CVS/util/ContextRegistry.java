/*
 * Process-wide registry that hands out one NamedRunner per name, creating it on first request and
 * reusing it afterwards. A null name and getDefaultContext both mean the name CVS, and getQueue
 * reaches the same lookup. reset releases every runner, clears the map and drops the singleton, so
 * the next getInstance starts with an empty registry.
 */
package CVS.util;

import java.util.HashMap;
import java.util.Iterator;

public class ContextRegistry {

    /**
     * Maps each name to its NamedRunner; every read and write happens under this registry's lock.
     */
    private HashMap contexts;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed registry
     * to other threads.
     */
    private static volatile ContextRegistry instance = null;

    public static ContextRegistry getInstance() {
        if (instance == null) {
            synchronized (ContextRegistry.class) {
                if (instance == null) {
                    instance = new ContextRegistry();
                }
            }
        }

        return instance;
    }

    public static ContextRegistry getOrCreateInstance() {
        if (instance == null) {
            instance = getInstance();
        }

        return instance;
    }

    public static void reset() {
        if (instance != null) {
            instance.releaseAll();
            instance = null;
        }
    }

    private ContextRegistry() {
        contexts = new HashMap(1);
    }

    /**
     * A runner whose release throws is printed and skipped, so the remaining runners are still
     * released before the map is cleared.
     */
    private synchronized void releaseAll() {
        for (Iterator i = contexts.values().iterator(); i.hasNext(); ) {
            try {
                ((NamedRunner) i.next()).release();
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
        }

        contexts.clear();
    }

    public NamedRunner getDefaultContext() {
        return getContext("CVS");
    }

    /**
     * The same as getContext.
     */
    public NamedRunner getQueue(String name) {
        return getContext(name);
    }

    public NamedRunner getContext(String name) {
        if (name == null) {
            name = "CVS";
        }

        // This lookup runs under the lock. A miss goes through createContext.
        NamedRunner context;
        synchronized (this) {
            context = (NamedRunner) contexts.get(name);
        }

        if (context != null) {
            return context;
        }
        else {
            return createContext(name);
        }
    }

    // Re-checks under the lock so a context is only created once per name
    private synchronized NamedRunner createContext(String name) {
        NamedRunner existing = (NamedRunner) contexts.get(name);

        if (existing != null) {
            return existing;
        }

        NamedRunner context = new NamedRunner(name);
        contexts.put(name, context);
        return context;
    }
}
