/*
 * Swing action that asks the tabbed pane's UI to navigate north. It casts the event source to
 * PageTabbedPane and that pane's UI to TabbedPaneUI, so any other source or UI throws
 * ClassCastException.
 */
package CVS.ComponentsV2.tabs;

import CVS.ComponentsV2.PageTabbedPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingConstants;

class TabAction extends AbstractAction {

	@Override
	public void actionPerformed(final ActionEvent actionEvent) {

		final PageTabbedPane currentTabbedPane = (PageTabbedPane) actionEvent.getSource();
		
		((TabbedPaneUI)currentTabbedPane.getUI()).navigate(SwingConstants.NORTH);
	}
}
