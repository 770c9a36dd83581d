/*
 * Process-wide cache of per-session objects in two maps keyed by SessionContext: the first holds
 * AlgoPanelManager instances, the second AlgoRunner instances. Callers put, get or remove entries
 * by session, and the update methods attach a listener to an entry already cached. Each single map
 * call is synchronized, but a get followed by another call is not atomic.
 */
package CVS.H.algo.dialogs;

import CVS.algo.SessionContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ResultCache
{
    /**
     * volatile so that the unlocked test in getInstance sees a fully constructed instance.
     */
    private static volatile ResultCache instance = null;

    private final Map firstByKey = Collections.synchronizedMap(new HashMap());
    private final Map secondByKey = Collections.synchronizedMap(new HashMap());

    /**
     * Lazily creates the single instance. The second null check inside the lock stops two threads
     * that both saw null from creating two caches.
     */
    public static ResultCache getInstance()
    {
        if (instance == null)
            synchronized (ResultCache.class)
            {
                if (instance == null)
                    instance = new ResultCache();
            }
        return instance;
    }

    private ResultCache()
    {
    }

    // First Cache

    public void updateFirst(SessionContext key, SetupListener listener)
    {
        // Nothing happens when no panel manager is cached for the key; the listener is dropped
        // silently.
        Object existing = firstByKey.get(key);

        AlgoPanelManager w = (AlgoPanelManager) existing;
        if (w != null)
            w.addListener(listener);
    }

    public AlgoPanelManager getFirst(SessionContext key)
    {
        Object existing = firstByKey.get(key);
        return (AlgoPanelManager) existing;
    }

    /**
     * Replaces any earlier manager for the same key. Lookups depend on SessionContext's equals and
     * hashCode.
     */
    public void putFirst(SessionContext key, AlgoPanelManager panelManager)
    {
        firstByKey.put(key, panelManager);
    }

    public AlgoPanelManager removeFirst(SessionContext key)
    {
        return (AlgoPanelManager) firstByKey.remove(key);
    }

    // Second Cache


    public void updateSecond(SessionContext key, AlgoRunListener algoRunListener)
    {
        // Like updateFirst, this does nothing when no runner is cached for the key.
        Object existing = secondByKey.get(key);

        AlgoRunner algoRunner = (AlgoRunner) existing;
        if (algoRunner != null)
            algoRunner.addListener(algoRunListener);
    }

    /**
     * Returns null when nothing is stored for the key.
     */
    public AlgoRunner getSecond(SessionContext key)
    {
        Object existing = secondByKey.get(key);
        return (AlgoRunner) existing;
    }

    public void putSecond(SessionContext key, AlgoRunner value)
    {
        secondByKey.put(key, value);
    }
}
