/*
 * Callbacks for a changed contract list and for a newly selected contract.
 */
package CVS.chainpanel;

import CVS.contract.Contract;

public interface ContractListener {

    void onContractsChanged();

    void onContractSelected(final Contract contract);

}
