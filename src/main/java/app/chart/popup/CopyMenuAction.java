/*
 * Menu action that stores its command under ACTION_COMMAND_KEY and, when fired, passes the event's
 * command to the owning popup's onMenuAction.
 */
package app.chart.popup;

import java.awt.event.ActionEvent;
import java.util.Objects;

import javax.swing.AbstractAction;

class CopyMenuAction extends AbstractAction {

	final ChartPopupMenu popup;

	CopyMenuAction(ChartPopupMenu popup, String title, String cmd) {
		super(title);
		Objects.requireNonNull(popup);
		this.popup = popup;
		putValue(ACTION_COMMAND_KEY, cmd);
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		this.popup.onMenuAction(ae.getActionCommand());
	}
}
