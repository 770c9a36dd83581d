/*
 * Maps the command strings sent by the help window's toolbar buttons and keyboard shortcuts to
 * actions on that window. "Close" hides the window. Every other command needs at least one catalog
 * entry. These commands either call the window's navigation methods or change the selected tab,
 * wrapping around at both ends.
 */
package CVS.ComponentsV2.dialogs;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class HelpActionListener implements StringActionListener {

	final HelpWindow helpWindow;

	HelpActionListener(HelpWindow helpWindow) {
		this.helpWindow = Objects.requireNonNull(helpWindow);
	}

	@Override
	public void actionPerformed(String command) {

		// Close is handled before the empty-catalog check, so Escape hides the window even when it
		// has no tabs.
		if (command.equals("Close")) {
			helpWindow.setVisible(false);
			return;
		}

		// With no entries there are no tabs, and the modulo in Next Tab would divide by zero.
		if (helpWindow.app.count() == 0) {
			return;
		}

		if (command.equals("Home")) {
			helpWindow.goHome();
		} else if (command.equals("Back")) {
			helpWindow.goBack();
		} else if (command.equals("Forward")) {
			helpWindow.goForward();
		} else if (command.equals("Find in Page")) {
			return;
		} else if (command.equals("Previous Tab")) {
			int nr = helpWindow.tabbedPane.getSelectedIndex() - 1;
			if (nr < 0) {
				// Wraps backwards: with 4 tabs and tab 0 selected, -1 becomes 3.
				nr = nr + helpWindow.app.count();
			}
			helpWindow.tabbedPane.setSelectedIndex(nr);
		} else if (command.equals("Next Tab")) {
			// Wraps forwards: with 4 tabs and tab 3 selected, (3 + 1) % 4 gives 0. With nothing
			// selected (-1), it also gives 0.
			int nr = (helpWindow.tabbedPane.getSelectedIndex() + 1) % helpWindow.app.count();
			helpWindow.tabbedPane.setSelectedIndex(nr);
		} else if (command.equals("Tab_01")) {
			// Tab_01 to Tab_10 pick tabs 0 to 9 directly, and each is ignored when the catalog has
			// too few entries.
			if (helpWindow.app.count() > 0) {
				helpWindow.tabbedPane.setSelectedIndex(0);
			}
		} else if (command.equals("Tab_02")) {
			if (helpWindow.app.count() > 1) {
				helpWindow.tabbedPane.setSelectedIndex(1);
			}
		} else if (command.equals("Tab_03")) {
			if (helpWindow.app.count() > 2) {
				helpWindow.tabbedPane.setSelectedIndex(2);
			}
		} else if (command.equals("Tab_04")) {
			if (helpWindow.app.count() > 3) {
				helpWindow.tabbedPane.setSelectedIndex(3);
			}
		} else if (command.equals("Tab_05")) {
			if (helpWindow.app.count() > 4) {
				helpWindow.tabbedPane.setSelectedIndex(4);
			}
		} else if (command.equals("Tab_06")) {
			if (helpWindow.app.count() > 5) {
				helpWindow.tabbedPane.setSelectedIndex(5);
			}
		} else if (command.equals("Tab_07")) {
			if (helpWindow.app.count() > 6) {
				helpWindow.tabbedPane.setSelectedIndex(6);
			}
		} else if (command.equals("Tab_08")) {
			if (helpWindow.app.count() > 7) {
				helpWindow.tabbedPane.setSelectedIndex(7);
			}
		} else if (command.equals("Tab_09")) {
			if (helpWindow.app.count() > 8) {
				helpWindow.tabbedPane.setSelectedIndex(8);
			}
		} else if (command.equals("Tab_10")) {
			if (helpWindow.app.count() > 9) {
				helpWindow.tabbedPane.setSelectedIndex(9);
			}
		}
	}
}
