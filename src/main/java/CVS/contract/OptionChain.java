/*
 * Collects the option chains of a contract on demand. load() picks the option roots, either the
 * one given at construction or every root reported by a temporary OptionChainTypes, fetches the
 * options of each root and splits them into per-expiry OptionExpiryGroup objects kept in chains.
 * Once loaded is set, later load() calls return at once, and getChains() is only valid after that.
 * release() frees each group and then the list.
 */
package CVS.contract;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.util.Iterator;

/**
 * Command to collect the option chain for a contract.
 */
public class OptionChain extends LifecycleObject {
    /**
     * Create the command
     */
    public OptionChain(Contract contract, OptionRoot settings) {
        // root may be null, meaning every chain type of the contract is loaded; the contract must
        // not be null.
        assert contract != null;

        this.contract = contract;
        this.root = settings;
        this.loaded = false;
        this.chains = new ObjectList(1);
    }

    /**
     * Release the instance
     */
    @Override
    public void release() {
        if (isReleased2()) return;

        // Locks the list while each group frees its own contract list and the chain list itself is
        // released.
        synchronized (chains) {
            Iterator iterator = chains.iterator();
            while (iterator.hasNext()) {
                OptionExpiryGroup group = (OptionExpiryGroup) iterator.next();
                group.release();
            }
            chains.release();
        }

        super.release();
    }


    @Override
    public boolean equals(Object other) {
        if (other == null) return false;
        if (other == this) return true;

        boolean result = false;
        // Equal chains need equal contracts and the very same root object, compared by identity,
        // so two null roots match; hashCode uses only the contract, which stays consistent with
        // this.
        if (other instanceof OptionChain) {
            OptionChain that = (OptionChain) other;
            result = this.contract.equals(that.contract);
            if (result) {
                result = this.root == that.root;
            }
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
        buffer.append("OCS(");
        buffer.append(contract);
        buffer.append(", ");
        buffer.append(root);
        buffer.append(")");
        return buffer.toString();
    }


    public ObjectListView getChains() {
        // Before load() completes, and with assertions disabled, this returns a view of the empty
        // list.
        assert loaded;
        return chains.getView();
    }

    /**
     * Load the results.
     * The method is blocking and must not run on the event thread.
     */
    public void load() {
        assert !SwingUtils.isOnEventThread();

        try {
            // Concurrent callers wait on the instance lock until the first load ends, after which
            // loaded makes them return immediately.
            synchronized (this) {
                if (loaded) return;

                // build the list of chain types

                ObjectList types = new ObjectList(1);
                if (root != null) {
                    // if a specific chain type
                    types.add(root);
                } else {
                    // find the available chain types
                    OptionChainTypes chainTypes = new OptionChainTypes(contract);
                    // Loaded on this same thread and released once its roots have been added to
                    // types.
                    chainTypes.load();
                    ObjectListView l = chainTypes.getChainTypes();
                    if (l != null) {
                        types.addAll(l);
                    }
                    chainTypes.release();
                }

                // build the option chains from the contract

                buildChains(contract, types.getView(), chains);
                types.release();

                // buildChains reports its own failures, so loaded is set even when a root failed
                // and chains holds only the groups built before that; only an error outside it
                // leaves loaded false, letting a later call retry.
                loaded = true;
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Options API - populate the chain types");
        }
    }

    /**
     * Generate the option chains for specified contract and chain types.
     */
    private void buildChains(Contract contract, ObjectListView chainTypes, ObjectList chains) {
        try {
            Iterator iterator = chainTypes.iterator();
            while (iterator.hasNext()) {
                OptionRoot settings = (OptionRoot) iterator.next();
                ObjectList options = fetchOptions(contract, settings);
                // Roots without options add no groups. Each splitter group becomes one
                // OptionExpiryGroup whose month and year come from the second contract's pricing
                // and settings.
                if (options.size() > 0) {
                    OptionChainSplitter splitter = new OptionChainSplitter(options.getView(), settings);
                    ObjectListView groups = splitter.getChains();
                    for (int index = 0; index < groups.size(); index++) {
                        OptionChainGroup group = (OptionChainGroup) groups.get(index);
                        Contract second = group.getSecond();
                        chains.add(new OptionExpiryGroup(this, settings, second.getPricing(), second.getSettings(), group.getItems()));
                    }
                    // Released only after all its groups are wrapped, since the groups are read
                    // from its view.
                    splitter.release();
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Options API - build the chains");
        }
    }


    /**
     * Return the list of options for a given contract with specified settings.
     */
    private ObjectList fetchOptions(Contract contract, OptionRoot settlement) {
        // Starts empty so non-futures contracts and lookup failures both return an empty list
        // rather than null.
        ObjectList result = new ObjectList(0);
        try {
            // only futures contracts are looked up

            if (contract instanceof BookedContract) {
                BookedContract future = (BookedContract) contract;
                // A probe with this root, no option type and a zero strike serves as the key for
                // the option set lookup.
                OptionContract option = new OptionContract(future, settlement, null, 0L);
                ObjectListView options = ServerAPI.getInstance().getContractsHandler().getPerpetualMapper().getOptionSet(option);
                if (options != null && options.size() > 0) {
                    // Grows the backing array once for all incoming options before adding them.
                    result.ensureCapacity(result.getArrayLength() + options.size());
                    for (int index = 0; index < options.size(); index++) {
                        result.add((ContractDetails) options.get(index));
                    }
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Options API - fetch options");
        }
        return result;
    }

    private Contract contract;
    /**
     * Null means all chain types of the contract.
     */
    private OptionRoot root;
    private boolean loaded;
    /**
     * Owned by this object: filled by load() and freed with its groups in release().
     */
    private ObjectList chains;
}
