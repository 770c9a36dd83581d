/*
 * Highlights a JMenu while the mouse is over it, using the look-and-feel selection colors. On exit
 * it restores the menu foreground and the menu bar background. Events from other sources are
 * ignored.
 */
package CVS.workspace;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.UIManager;

class MenuHoverHighlighter extends MouseAdapter {
	MenuHoverHighlighter(WorkspacesFrame frame) {
	}

	/**
	 * The colors are read once, when the listener is created, so a later look-and-feel change is
	 * not picked up.
	 */
	private final Color selectedForeground=UIManager.getColor("Menu.selectionForeground");
	private final Color selectedBackground=UIManager.getColor("Menu.selectionBackground");
	private final Color normalForeground=UIManager.getColor("Menu.foreground");
	private final Color menuBarBackground=UIManager.getColor("MenuBar.background");

	@Override
	public void mouseEntered(MouseEvent e) {
		if (e.getSource() instanceof JMenu) {
			JMenu menu=(JMenu)e.getSource();
			menu.setForeground(selectedForeground);
			menu.setBackground(selectedBackground);
		}
	}


	@Override
	public void mouseExited(MouseEvent e) {
		if (e.getSource() instanceof JMenu) {
			JMenu menu=(JMenu)e.getSource();
			menu.setForeground(normalForeground);
			menu.setBackground(menuBarBackground);
		}
	}
}
