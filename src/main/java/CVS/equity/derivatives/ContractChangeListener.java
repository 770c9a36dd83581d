/*
 * Callback through which ContractFieldsPanel reports a newly chosen derivatives contract.
 */
package CVS.equity.derivatives;

import CVS.derivatives2.Contract;

public interface ContractChangeListener {

    public void onContractChanged(Contract contract);

}
