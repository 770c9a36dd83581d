package CVS.contract.lookup;

import CVS.util.RunnableTask;

/**
 * Posted by addItem from another thread; adds the item on the event thread.
 */
class EdtAddItem extends RunnableTask {

	final ContextMenu menu;
	private final String command;
	private final String text;

	EdtAddItem( ContextMenu menu, String command, String text ) {
		super();
		this.menu = menu;
		this.command = command;
		this.text = text;
	}

	@Override
	public void execute() {
		menu.addItem( command, text );
	}

}
