/*
 * Task that empties the owner's status panel and its inner content panel when executed.
 */
package CVS.infoline.login;

import CVS.util.RunnableTask;

class ClearViewTask extends RunnableTask {

	final ConnectionState owner;
	
	ClearViewTask(ConnectionState owner) {
		
		this.owner = owner;
	
	}
	
	@Override
	public void execute() {
		owner.view.removeAll();
		owner.view.panel.removeAll();
	}
	
}
