/*
 * Keeps the contract list that a ContractsTransferable hands out on transfer.
 */
package CVS.ComponentsV2.dnd;

import CVS.collections.ObjectList;

class ContractsHolder {
	ObjectList contracts;

	/**
	 * The constructor.
	 */
	public ContractsHolder(ContractsTransferable variable, ObjectList cc) {
		this.contracts = cc;
	}
}
