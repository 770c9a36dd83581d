package CVS.contra.orders;

import CVS.util.RunnableTask;

/**
 * Defers the actual action to the COM thread context
 */
class DeferredContraAction extends RunnableTask {
	/**
	 * Only the action is kept; claim and decline actions hold their own owner.
	 */
	final ContraOrderAction action;

	DeferredContraAction(ContraOrderActions actions, ContraOrderAction action) {
		this.action = action;
	}

	@Override
	public void execute() {
		// execute the action
		action.execute();
	}
}
