package CVS.contractview;

import CVS.contract.Contract;

/**
 * Receives the contract from a name-row click when no order policy is active. Within this package
 * it is never called with null.
 */
public interface InstrumentListener  {

	/**
	 * Called with the selected instrument.
	 */
	public void onSelect(Contract instrument);
}
