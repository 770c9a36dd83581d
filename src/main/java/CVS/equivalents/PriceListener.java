package CVS.equivalents;

import CVS.contract.Contract;

/**
 * Told when the contract selector settles on a contract entry and contract.
 */
public interface PriceListener {

	void onUpdate(ContractEntry entry, Contract contract);
}
