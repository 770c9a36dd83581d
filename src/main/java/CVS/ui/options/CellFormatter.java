package CVS.ui.options;

import CVS.ComponentsV2.listener.StringActionListener;

/**
 * Passes the commands of a SelectionPane's move buttons on to the pane.
 */
class CellFormatter implements StringActionListener {

	final SelectionPane owner;

	CellFormatter(SelectionPane owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(String command) {
		owner.handleAction(command);
	}
}
