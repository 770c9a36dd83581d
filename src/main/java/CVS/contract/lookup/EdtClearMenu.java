package CVS.contract.lookup;

import CVS.util.RunnableTask;

/**
 * Posted by clearItems from another thread; empties the menu on the event thread.
 */
class EdtClearMenu extends RunnableTask {

	final ContextMenu menu;

	EdtClearMenu( ContextMenu menu ) {
		super();
		this.menu = menu;
	}

	@Override
	public void execute() {
		menu.clearItems();
	}

}
