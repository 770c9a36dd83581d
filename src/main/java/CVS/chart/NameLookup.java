/*
 * Caches the display name for one ChartKey and fetches it asynchronously on the executor of a
 * shared registry context. lookupName returns the cached name, or null while a NameLookupTask
 * runs. setName stores the result, clears the pending task and asks the container's owner to
 * refresh.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.util.ContextRegistry;

import java.util.Objects;

class NameLookup extends LifecycleObject {
    private ChartKey key;
    private String name;
    private volatile NameLookupTask pendingLookup;
    final SlotContent owner;

    NameLookup(SlotContent owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    void setName(String name) {
        this.name = name;
        this.pendingLookup = null;
        this.owner.slot.parent.refreshOwner();
    }

    public String lookupName(ChartKey selection) {
        // Keys are compared by identity. On a new key it polls every 100 ms until the prior task
        // clears, and any throwable ends the wait early.
        if (this.key != selection) {
            // wait for a running lookup of the previous key to finish
            while (this.pendingLookup != null) {
                try {
                    Thread.sleep(100L);
                    continue;
                } catch (Throwable ex) {}
                break;
            }
            this.pendingLookup = null;
            this.name = null;
        }
        this.key = selection;
        if (this.name != null) {
            return this.name;
        }
        if (this.pendingLookup == null) {
            this.pendingLookup = new NameLookupTask(this, selection);
            ContextRegistry.getOrCreateInstance().getContext("QCC2").execute(this.pendingLookup);
            return null;
        }
        return null;
    }
}
