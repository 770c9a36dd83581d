package CVS.contractview;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

/**
 * Task that loads contract into the ladder row model.
 */
class LadderSetContractTask extends RunnableTask {
	private String key;
	private Contract contract;
	private ColorRole mode;
	/** Owning model. */
	final ChainTableModel owner;
	/**
	 * Constructs the task.
	 * @param owner
	 * @param key name key to identify request
	 * @param contract the contract to load
	 * @param mode the mode (ground) to assign to the row
	*/	
	public LadderSetContractTask(ChainTableModel owner, String key, Contract contract, ColorRole mode) {
		super();
		this.owner = owner;
		this.key = key;
		this.contract = contract;
		this.mode = mode;
	}

	/**
	 * Invokes the method; sets contract for the owning cell model.
	*/
	@Override
	public void execute() {
		// The key goes with the contract so the model can tell which request this result belongs
		// to.
		owner.setContract(key, contract, mode);
	}
}
