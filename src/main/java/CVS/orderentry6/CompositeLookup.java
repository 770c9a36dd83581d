/*
 * Merges the results of several resolvers into one list, in the order they were added. Each lookup
 * builds a new list, so results from different lookups never share storage. A disabled member is
 * skipped unless the input is null.
 */
package CVS.orderentry6;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

public class CompositeLookup extends LifecycleObject implements Resolver {

    private ObjectList items = new ObjectList();

    private boolean enabled;

    public CompositeLookup(String string) {

    }

    @Override
    public void release() {
        if (isReleased2())
            return;

        items.release();
        super.release();
    }

    public void add(Resolver resolver) {
        // Nothing here rejects duplicates, so adding one resolver twice would make its results
        // appear twice.
        items.add(resolver);
    }

    public void remove(Resolver resolver) {
        items.removeIdentity(resolver);
    }

    @Override
    public ObjectListView lookup(String input) {
        // Results are concatenated without removing duplicates across members.
        ObjectList out = new ObjectList();

        for (Resolver resolver : (Iterable<Resolver>) items) {
            // a disabled resolver only takes part when there is no input
            if (!resolver.isEnabled()) {
                if (input != null)
                    continue;
            }

            out.addAll(resolver.lookup(input));
        }

        return out.getView();
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int count() {
        // OrderEntryPanel.loadMatches reads 0 here as no categories chosen and skips every lookup.
        return items.size();
    }
}
