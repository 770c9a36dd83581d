/*
 * Finds which option roots exist for a contract. fetchChainTypes asks the options chain cache for
 * the default chain and the alternate chain types of the contract's instrument; load() sorts that
 * result into chainTypes once, after which getChainTypes() may be read. Strategies are resolved to
 * their first outright, and only contracts the cache treats as commodities yield any roots.
 */
package CVS.contract;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.OptionChainCache;
import CVS.quotes.OrderCodeEntry;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.SwingUtils;

/**
 * Command to collect the option chain types available for
 * a given contract.
 */
public class OptionChainTypes extends LifecycleObject {
    /**
     * Create the command
     */
    public OptionChainTypes(Contract contract) {
        assert contract != null;

        this.contract = contract;
        this.chainTypes = new ObjectList(5);
        this.loaded = false;
    }

    /**
     * Release the list of chain types.
     */
    @Override
    public void release() {
        if (isReleased2()) return;

        chainTypes.release();
        super.release();
    }


    @Override
    public boolean equals(Object other) {
        if (other == null) return false;
        if (other == this) return true;

        boolean result = false;
        if (other instanceof OptionChainTypes) {
            OptionChainTypes that = (OptionChainTypes) other;
            // Identity depends only on the contract, matching hashCode.
            result = this.contract.equals(that.contract);
        }

        return result;
    }

    @Override
    public int hashCode() {
        return contract.hashCode();
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("OCTS(");
        buffer.append(contract);
        buffer.append(")");
        return buffer.toString();
    }


    public ObjectListView getChainTypes() {
        // Only valid once load() has finished.
        assert loaded;
        return chainTypes.getView();
    }

    /**
     * Load the results.
     * The method is blocking and must not run on the event thread.
     */
    public void load() {
        assert !SwingUtils.isOnEventThread();

        try {
            synchronized (this) {
                // Calls after a finished load return at once; a concurrent caller waits on the
                // instance lock.
                if (loaded) return;

                ObjectList result = fetchChainTypes(contract);

                if (result != null) {
                    // Keeps the first entry as fetched, which is the default chain when the cache
                    // has one, before sorting reorders the list.
                    root = (OptionRoot) result.first();
                    Sorter.sort(result);
                    // Cleared and refilled while holding the list's own monitor.
                    synchronized (chainTypes) {
                        chainTypes.clear();
                        chainTypes.addAll(result.getView());
                    }
                    result.release();
                }

                loaded = true;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Options API - populate the chain types");
        }
    }


    /**
     * Generate the list of option chain types available for a given contract.
     */
    private ObjectList fetchChainTypes(Contract contract) {
        // On error the roots collected so far are returned; the result is never null.
        ObjectList result = new ObjectList();

        try {
            ContractFactory factory = ContractFactory.getInstance();

            if (factory.isStrategy(contract)) {
                // Only the local parameter is replaced; the contract field still holds the
                // strategy.
                contract = (Contract) factory.asStrategy(contract).getOutrights().first();
            }

            Security instrument = contract.getInstrument();
            OptionChainCache cache = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper();

            // Non-commodity contracts return an empty list.
            if (cache.isCommodity(contract)) {
                OrderCodeEntry defaultEntry = cache.getDefaultChain(instrument);

                if (defaultEntry != null) {
                    result.add(defaultEntry.getDetails());
                }

                // extra entries are alternate options chain types
                ObjectListView entries = cache.getChainTypes(instrument);

                if (entries != null) {
                    // The default is skipped by identity: with default D and entries D, E, F the
                    // result is D, E, F; an entry equal to D but a different object would be added
                    // a second time.
                    OptionRoot defaultSettings = (defaultEntry == null ? null : defaultEntry.getDetails());
                    for (int index = 0; index < entries.size(); index++) {
                        OrderCodeEntry entry = (OrderCodeEntry) entries.get(index);
                        OptionRoot setting = entry.getDetails();
                        // skip the default chain, it is already in the list
                        if (defaultSettings != setting) {
                            result.add(setting);
                        }
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Options API - fetch chain types");
        }

        return result;
    }

    private Contract contract;
    /**
     * First root fetched, taken before sorting.
     */
    private OptionRoot root;
    private ObjectList chainTypes;
    /**
     * Set after the first load that gets past fetching; read and written under the instance lock.
     */
    private boolean loaded;
}
