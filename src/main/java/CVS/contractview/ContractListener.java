package CVS.contractview;

import CVS.contract.Contract;

/**
 * Listener of the contract messages.
 */
public interface ContractListener {
	/**
	 * Receives a contract.
	 * @param c
	*/
	public void onContract(final Contract c);
}
