/*
 * Lets ContextMenu.build run later on the event thread when it was called from another thread.
 */
package CVS.contract.lookup;

import CVS.util.RunnableTask;

class ContextMenuBuildTask extends RunnableTask {

	final ContextMenu menu;

	ContextMenuBuildTask( ContextMenu menu ) {
		super();
		this.menu = menu;
	}

	@Override
	public void execute() {
		menu.build();
	}

}
