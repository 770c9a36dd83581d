/*
 * Gives focus to the JTabbedPane that fired the action; any other source makes the cast throw.
 */
package CVS.ComponentsV2.tabs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTabbedPane;

class RequestFocusAction extends AbstractAction {
	@Override
	public void actionPerformed(ActionEvent e ) {
		JTabbedPane pane = (JTabbedPane) e.getSource();
		pane.requestFocus();
	}
}
