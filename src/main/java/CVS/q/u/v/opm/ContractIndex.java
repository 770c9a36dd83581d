package CVS.q.u.v.opm;

import CVS.contract.Contract;

/**
 * Maps a contract to an int index.
 */
public interface ContractIndex
{
    /**
     * Returns an index for the given contract.
     *
     * @param contract the contract in question
     * @return the index of the contract
     */
    public int getContractIndex(Contract contract);
}
