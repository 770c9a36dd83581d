package CVS.uds.ui;

import CVS.LifecycleObject;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;

import java.util.HashSet;
import java.util.Hashtable;

/**
 * The builder's view of its current legs: the resolved contract of each leg, and a cache that
 * maps a clicked contract to the resolved contract the legs store.
 */
class BacktestAlgoInstance extends LifecycleObject {

    private final Hashtable resolved = new Hashtable();
    private final HashSet legContracts = new HashSet();

    /**
     * Contracts the provider can resolve (an index or continuation) are normalized once and
     * cached; any other contract is returned as it is. Null and the placeholder of a new leg
     * (UdsStateStore) stay as they are.
     */
    public synchronized Contract resolve(Contract contract) {
        if (UdsStateStore.getInstance().isAvailable(contract)) {
            return contract;
        }
        Contract r = (Contract) resolved.get(contract);
        if (r == null) {
            ContractFactory f = ContractFactory.getInstance();
            r = f.canResolve(contract) ? f.normalize(contract) : contract;
            if (r == null) {
                r = contract;
            }
            resolved.put(contract, r);
        }
        return r;
    }

    /**
     * Takes the contracts of the given legs as the current ones; null means no legs.
     */
    public synchronized void update(UdsTrade legs) {
        legContracts.clear();
        if (legs == null) {
            return;
        }
        ObjectListView l = legs.getLegs();
        for (int i = 0; i < l.size(); i++) {
            Contract c = ((StrategyLeg) l.get(i)).getContract();
            if (!UdsStateStore.getInstance().isAvailable(c)) {
                legContracts.add(c);
            }
        }
    }

    public synchronized boolean contains(Contract contract) {
        Contract c = resolve(contract);
        return !UdsStateStore.getInstance().isAvailable(c) && legContracts.contains(c);
    }

    public synchronized void clear() {
        legContracts.clear();
        resolved.clear();
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        clear();
        super.release();
    }
}
