package CVS.options.chain;

import CVS.ComponentsV2.state.WaitingTask;
import CVS.i18n.Messages;
import CVS.ui.options.OptionChainDescriptor;

/**
 * Task that loads a contract into the chart host while a waiting message is shown.
 */
class LoadingContractRow extends WaitingTask {
	
	/**
	 * The constructor rejects a second release, so the contract is released and cleared only once.
	 */
	private OptionChainDescriptor contract;
	private boolean replaceExisting;
	private boolean newWindow;
	private boolean focus;
    final ContractPane owner;
	
	/**
	 * Constructor
	 * @param host
	 * @param contract
	 * @param replaceExisting
	 * @param newWindow
	 * @param focus
	 */
	public LoadingContractRow(final ContractPane host, OptionChainDescriptor contract, boolean replaceExisting, boolean newWindow, boolean focus) {
		// The host is both the waiting task's parent and the target of loadContract. The message
		// shown is the localized loading text followed by "...".
		super(host, Messages.getMessage("General","loading_contract_message")+"...");
		this.owner = host;
		this.contract = contract;
		this.replaceExisting = replaceExisting;
		this.newWindow = newWindow;
		this.focus = focus;		
	}

	/** @see WaitingTask#release() **/
	@Override
	public void release() {
		if (isReleased()) {
			return;			
		}
		this.contract.release();
		this.contract = null;
		super.release();
	}

	/** @see WaitingTask#doWork() **/
	@Override
	public void doWork() {
        // This passes the contract as stored; after release it is null.
        owner.loadContract(this.contract, this.replaceExisting, this.newWindow, this.focus);
	}
}
