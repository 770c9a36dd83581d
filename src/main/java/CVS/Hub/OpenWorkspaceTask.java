/*
 * Runnable task that carries a message and passes it to TradingAlgoHub.openWorkspace, so that call
 * can be replayed on the event thread.
 */
package CVS.Hub;

import CVS.util.RunnableTask;

import java.util.Objects;

class OpenWorkspaceTask extends RunnableTask {
	
	final String        workspaceName;
	final TradingAlgoHub owner;

	OpenWorkspaceTask(TradingAlgoHub aOwner, String aMessage) {
		super();

		this.workspaceName = aMessage;
		this.owner = Objects.requireNonNull(aOwner);
	}
	
	@Override
	protected void execute() {
		owner.openWorkspace(workspaceName);
	}
	
}
