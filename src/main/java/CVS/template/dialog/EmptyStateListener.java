/*
 * Disables the template manager's Rename and Delete buttons when a removal leaves its list empty,
 * and enables them while rows remain; additions and content changes do nothing.
 */
package CVS.template.dialog;

import java.util.Objects;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

class EmptyStateListener implements ListDataListener {

	EmptyStateListener(TemplateManagerPanel panel) {
		this.panel = Objects.requireNonNull(panel);
	}

	@Override
	public void contentsChanged(ListDataEvent e) {}

	@Override
	public void intervalAdded(ListDataEvent e) {}

	@Override
	public void intervalRemoved(ListDataEvent e) {
		// Events from any source other than the panel's list model are ignored.
		if (e.getSource() != panel.templateList.getModel()) return;
		// Example: deleting the only remaining row gives size 0, so both buttons are turned off.
		boolean state = panel.templateList.getModel().getSize() == 0;
		panel.buttonBar.setButtonEnabled("Rename", !state);
		panel.buttonBar.setButtonEnabled("Delete", !state);
	}

	final TemplateManagerPanel panel;
}
