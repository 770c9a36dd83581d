package CVS.equity.derivatives;

import CVS.contract.derivatives.Contract;

/**
 * Notified when a derivatives contract is loaded into ContractFieldsPanel.
 */
public interface ContractChangeListener {

    public void onContractChanged(Contract contract);

}
