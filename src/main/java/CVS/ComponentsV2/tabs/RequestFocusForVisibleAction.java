/*
 * Calls requestTabFocus on the TabbedPaneUI of the sending PageTabbedPane and ignores its boolean
 * result; other types make the casts throw.
 */
package CVS.ComponentsV2.tabs;

import CVS.ComponentsV2.PageTabbedPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RequestFocusForVisibleAction extends AbstractAction {
	@Override
	public void actionPerformed(ActionEvent e ) {
		PageTabbedPane pane = (PageTabbedPane) e.getSource();
		TabbedPaneUI ui = (TabbedPaneUI) pane.getUI();
		ui.requestTabFocus();
	}
}
