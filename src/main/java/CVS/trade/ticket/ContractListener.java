package CVS.trade.ticket;

import CVS.contract.Contract;

/**
 * Receives the contract resolved by ContractPane.getContract, or null.
 */
public interface ContractListener {

    /**
     * Called when the contract of the contract pane changes
     *
     * @param contract
     *            - may be null
     */
    public void onContractChanged(Contract contract);
}
