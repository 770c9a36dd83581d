package CVS.orderentry.plengine.state;

import java.util.Iterator;

/**
 * An object that should be owner of the PlUpdater class
 */
public interface PlUpdateTarget {
    public Iterator getAccounts();

    /**
     * Called from the timer task for each contract that refreshed, or for every contract on a
     * forced pass.
     */
    public void onContractUpdated(PlAccount account, ContractState contract);
}
