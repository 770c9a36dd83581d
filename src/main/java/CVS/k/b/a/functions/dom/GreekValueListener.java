package CVS.k.b.a.functions.dom;

import CVS.contract.Contract;

/**
 * Notified when the data tracked for a contract changes.
 */
public interface GreekValueListener {
	/**
	 * Receives the contract given to the source's constructor, not the one passed to subscribe.
	 */
	void onContractChanged(Contract contract);
}
