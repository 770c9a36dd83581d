/*
 * Combines child filters into one decision. Each child added through putState gets an enabled flag
 * in states. accept runs only the enabled children, in the order they were added, and joins their
 * answers by the AND or OR mode, falling back to defaultValue when none is enabled. Flags of
 * filters nested inside child CompositeFilters can be changed through setStateRecursive, and
 * isEnabled searches those nested filters too. Adding children and evaluating them share one lock.
 */
package CVS.util;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.util.Hashtable;

/**
 * Keeps a list of filters and children filters.
 * Evaluates the objects based on the OR or AND filter evaluation
 *
 */
public class CompositeFilter extends LifecycleObject implements ObjectFilter {

    private Hashtable states = new Hashtable();
    private ObjectList children = new ObjectList();
    private boolean defaultValue;
    private CompositeMode mode;

    private Object lock = new Object();

    public CompositeFilter(CompositeMode mode, boolean defaultValue) {
        this.mode = mode;
        this.defaultValue = defaultValue;
    }

    @Override
    public void release() {

        if (isReleased2()) {
            return;
        }

        states.clear();
        children.release();

        super.release();
    }

    public void putState(ObjectFilter filter, boolean enabled) {

        // Returning early keeps a null key out of the Hashtable, which would throw. Adding the
        // same filter twice overwrites its flag but appends it to children again, so accept
        // evaluates it twice.
        if (filter == null) {
            return;
        }

        synchronized (lock) {
            states.put(filter, enabled);
            children.add(filter);
        }
    }

    public void setStateRecursive(ObjectFilter filter, boolean enabled) {

        if (filter == null) {
            return;
        }

        // A flag held directly here wins. Only a filter unknown here is looked for in nested
        // composites, and every nested composite that holds it is updated.
        if (states.get(filter) != null) {

            states.put(filter, enabled);
        } else {
            for (int i = 0; i < children.size(); i++) {
                if (children.get(i) instanceof CompositeFilter) {
                    ((CompositeFilter) children.get(i)).setStateRecursive(filter, enabled);
                }
            }
        }
    }

    public boolean isEnabled(ObjectFilter filter) {
        if (filter == null) {
            return false;
        }

        // A direct flag is final, whether true or false. Otherwise the answer is true if any
        // nested composite reports the filter enabled, and false when none does.
        Boolean enabled = (Boolean) states.get(filter);
        if (enabled != null) {
            return enabled.booleanValue();
        }

        for (int i = 0; i < children.size(); i++) {
            if (children.get(i) instanceof CompositeFilter) {
                if (((CompositeFilter) children.get(i)).isEnabled(filter)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The same as accept; given a child filter, the same as isEnabled.
     */
    public boolean matches(Object o) {
        return accept(o);
    }

    public boolean matches(ObjectFilter filter) {
        return isEnabled(filter);
    }

    @Override
    public boolean accept(Object o) {

        boolean result = false;
        boolean someFilterEnabled = false;
        synchronized (lock) {
            for (int i = 0; i < children.size(); i++) {
                ObjectFilter child = (ObjectFilter) children.get(i);
                if (isEnabled(child)) {
                    someFilterEnabled = true;
                    // AND mode: the first enabled child that rejects ends the call with false, and
                    // result becomes true once an enabled child accepts. Example: enabled A
                    // accepts and B is disabled, so only A is consulted and accept returns true.
                    if (mode == CompositeMode.AND) {
                        if (!child.accept(o)) {
                            return false;
                        } else {
                            result = true;
                        }
                    } else if (mode == CompositeMode.OR) {
                        // OR mode: the first enabled child that accepts returns true. If enabled
                        // children exist but all reject, result stays false.
                        if (child.accept(o)) {
                            return true;
                        }
                    }
                }
            }
        }

        // No enabled child at all, including an empty children list, yields the defaultValue given
        // to the constructor.
        if (!someFilterEnabled) {
            return defaultValue;
        }
        return result;
    }
}
