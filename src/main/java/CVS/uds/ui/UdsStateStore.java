package CVS.uds.ui;

import CVS.contract.Contract;

/**
 * Shared state of the UDS builder: the placeholder contract that a new, not yet chosen leg holds.
 * Such a leg is free to take the next clicked contract, and is left out when the UDS is placed.
 */
public class UdsStateStore {

    private static final UdsStateStore instance = new UdsStateStore();

    private UdsStateStore() {
    }

    public static UdsStateStore getInstance() {
        return instance;
    }

    public Contract getDefaultContract() {
        return Contract.DEFAULT;
    }

    /**
     * True for a leg that holds no chosen contract yet.
     */
    public boolean isAvailable(Contract contract) {
        return contract == null || contract == getDefaultContract();
    }

    /**
     * Legs without a chosen contract are excluded from the request.
     */
    public boolean isExcluded(Contract contract) {
        return isAvailable(contract);
    }
}
