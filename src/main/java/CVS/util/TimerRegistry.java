/*
 * Process-wide registry of TimerGroups, created lazily and found by name. shutdown cancels every
 * group through the registry's owner identity, clears the list and drops the instance, so the next
 * getInstance builds a fresh registry with new groups.
 */
package CVS.util;

import java.util.Vector;

public class TimerRegistry {

    private static volatile TimerRegistry instance = null;

    private CancellableTimer timer = null;

    /**
     * Groups in creation order; lookups are linear by name.
     */
    private Vector groups = new Vector(1);

    private TimerRegistry() {
    }

    private void cancelAll() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        int i = 0, l = groups.size();
        for (; i < l; i++) {
            final TimerGroup group = (TimerGroup) groups.elementAt(i);
            group.cancelFor(this);
        }
        groups.removeAllElements();
    }

    public static TimerRegistry getInstance() {
        if (instance == null) {
            return getOrCreateInstance();
        }
        return instance;
    }

    public static TimerRegistry getOrCreateInstance() {
        if (instance == null) {
            instance = new TimerRegistry();
        }

        return instance;
    }

    /**
     * Groups still held by callers stay cancelled after this, so later scheduling on them is
     * ignored.
     */
    public static void shutdown() {
        if (instance != null) {
            instance.cancelAll();
            instance = null;
        }
    }

    public TimerGroup getDefaultGroup() {
        return getGroup("CVS");
    }

    /**
     * A null name maps to the default group "CVS"; an unknown name creates and registers a new
     * group owned by this registry.
     */
    public TimerGroup getGroup(String name) {
        if (name == null) {
            return getDefaultGroup();
        }

        int i = 0, l = groups.size();
        for (; i < l; i++) {
            final TimerGroup group = (TimerGroup) groups.elementAt(i);
            if (group.getName().equals(name)) {
                return group;
            }
        }

        final TimerGroup g = new TimerGroup(this, name);
        groups.addElement(g);
        return g;
    }
}
