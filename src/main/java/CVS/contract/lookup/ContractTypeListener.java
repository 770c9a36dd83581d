package CVS.contract.lookup;

/**
 * Told by a ContractTypePane which contract type the user chose.
 */
interface ContractTypeListener {
	void onContractChanged( ContractType type );
}
