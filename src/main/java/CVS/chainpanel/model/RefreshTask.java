package CVS.chainpanel.model;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Asynchronous task which refreshes the PadList.
 */
class RefreshTask extends RunnableTask {

	/**
	 * The PadList.
	 */
	final PadList owner;
	
	/**
	 * Constructor.
	 * @param owner PadList the owner.
	 */
	RefreshTask(PadList owner) {
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	/**
	 * Run the task.  
	 */
	@Override
	protected void execute() {
		// Every run rebuilds the owning PadList; the constructor rejects a null owner.
		owner.rebuild();
	}

}
