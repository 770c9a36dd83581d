package CVS.contract.lookup;

import CVS.util.RunnableTask;

/**
 * Posted by dispose from another thread; drops the menu on the event thread.
 */
class EdtRebuildMenu extends RunnableTask {

	final ContextMenu menu;

	EdtRebuildMenu( ContextMenu menu ) {
		super();
		this.menu = menu;
	}

	@Override
	public void execute() {
		menu.dispose();
	}

}
