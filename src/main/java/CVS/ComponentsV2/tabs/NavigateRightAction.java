/*
 * Calls navigate with SwingConstants.EAST on the TabbedPaneUI of the PageTabbedPane that sent the
 * event; any other source or UI makes the casts throw.
 */
package CVS.ComponentsV2.tabs;

import CVS.ComponentsV2.PageTabbedPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingConstants;

class NavigateRightAction extends AbstractAction {
	@Override
	public void actionPerformed(ActionEvent e ) {
		PageTabbedPane pane = (PageTabbedPane) e.getSource();
		TabbedPaneUI ui = (TabbedPaneUI) pane.getUI();
		ui.navigate(SwingConstants.EAST);
	}
}
