package CVS.contract.lookup;

import CVS.util.RunnableTask;

import java.awt.Component;

/**
 * Posted by show from another thread; shows the menu on the event thread.
 */
class EdtShowMenu extends RunnableTask {

	final ContextMenu menu;
	private final Component component;
	private final int x;
	private final int y;

	EdtShowMenu( ContextMenu menu, Component component, int x, int y ) {
		super();
		this.menu = menu;
		this.component = component;
		this.x = x;
		this.y = y;
	}

	@Override
	public void execute() {
		menu.show( component, x, y );
	}

}
