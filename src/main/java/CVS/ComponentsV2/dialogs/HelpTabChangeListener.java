package CVS.ComponentsV2.dialogs;

import CVS.ComponentsV2.listener.ChangeListenerAdapter;

import java.util.Objects;

import javax.swing.event.ChangeEvent;

class HelpTabChangeListener extends ChangeListenerAdapter {

	final HelpWindow helpWindow;

	HelpTabChangeListener(HelpWindow helpWindow) {
		this.helpWindow = Objects.requireNonNull(helpWindow);
	}

	@Override
	public void handleStateChanged(ChangeEvent changeEvent) {

		// No tab may be selected (-1), and getComponentAt(-1) throws.
		int index = helpWindow.tabbedPane.getSelectedIndex();

		// hide and show the selected page so it is laid out again
		if (index >= 0) {
			helpWindow.tabbedPane.getComponentAt(index).setVisible(false);
			helpWindow.tabbedPane.getComponentAt(index).setVisible(true);
		}

		// The newly selected tab may have a different back/forward state.
		helpWindow.updateToolBar();

		super.handleStateChanged(changeEvent);
	}
}
