package CVS.contract.lookup;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.OptionRoot;
import CVS.contract.Security;
import CVS.quotes.ContractsApi;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.ServiceLocator;

import java.util.Objects;

/**
 * Client-side cache for contracts available for options.
 */
class LookupCache extends LifecycleObject {

    /** Underlying contract. */
    private Security underlying;

    /** Loaded contracts. Guarded by {@link #entries} */
    private ObjectList entries = new ObjectList();

    /**
     * Create cache.
     *
     * @param host owning frame
     */
    public LookupCache(ExplorerFrame host) {
        // The owner is only checked for null and is not kept.
        Objects.requireNonNull(host);
    }

    /**
     * Drop object's references.
     */
    @Override
    public void release() {
        // A second release returns here, so entries is never released twice.
        if (isReleased2()) {
            return;
        }

        underlying = null;

        entries.release();

        super.release();
    }

    /**
     * Load available series of options for the underlying.
     *
     * @param underlying underlying contract
     */
    public void load(Security underlying) {
        // Recorded before the lookup, so getUnderlying names the requested contract while loading.
        this.underlying = underlying;

        ContractsApi api = ServiceLocator.getInstance().getContractsHandler();

        OrderCodeEntry c = api.getPerpetualMapper().getDefaultChain(underlying);
        ObjectListView v = api.getPerpetualMapper().getChainTypes(underlying);

        // The list is cleared and refilled in one block on its own lock. The primary order code's
        // details go first.
        synchronized (entries) {
            entries.clear();

            if (c != null) {
                entries.add(c.getDetails());
            }

            int n;

            if (v != null) {
                for (n = 0; n < v.size(); n++) {
                    OptionRoot u = ((OrderCodeEntry)v.get(n)).getDetails();

                    // Each settings object is added once, in first-seen order. A repeat of the
                    // primary entry is skipped.
                    if (entries.indexOf(u) < 0) {
                        entries.add(u);
                    }
                }
            }
        }
    }

    /**
     * Release cache.
     */
    public void clear() {
        // Empties the list but leaves the cache usable for the next load, unlike release.
        entries.clear();

        underlying = null;
    }

    /**
     * Retrieve current contracts entries.
     *
     * @return read-only view, or null
     */
    public ObjectListView getEntries() {
        return entries.getView();
    }

    /**
     * Get current underlying contract.
     *
     * @return contract
     */
    public Security getUnderlying() {
        return underlying;
    }

    /**
     * Load contract for which available options requested.
     *
     * @param c contract
     */
    public void setUnderlying(Security c) {
        underlying = c;
    }
}
