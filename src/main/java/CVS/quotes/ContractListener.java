package CVS.quotes;

import CVS.contract.Contract;

/**
 * This interface is used to notify object of changes in any
 * of the registered contracts.
 */
public interface ContractListener {

    /**
     * Notify that a contract changed.
     * @param contract contract
     */
    public void onContractChanged(Contract contract);
}
