package CVS.ui.options;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A double click on a SelectionPane's list asks its listeners to move the selected item.
 */
class DataSourceResolver extends MouseAdapter {

	final SelectionPane owner;

	DataSourceResolver(SelectionPane owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2)
			owner.notifyMovementRequested();
	}
}
