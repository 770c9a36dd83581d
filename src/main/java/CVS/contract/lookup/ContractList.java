/*
 * Gives indexed, read-only access to contracts: a count plus a lookup by position.
 */
package CVS.contract.lookup;

import CVS.contract.Contract;

public interface ContractList {
    public int size();

    public Contract getItem(int index);
}
