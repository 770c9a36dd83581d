package CVS.quotes.monitor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Item of the monitor's context menu: choosing it runs its action id through the menu handler.
 */
class PopupAction extends AbstractAction {

	private final ContextMenuHandler handler;
	private final String actionId;

	PopupAction(ContextMenuHandler handler, String label, Icon icon, String tooltip,
			KeyStroke accelerator, String actionId, Integer mnemonic) {
		super(label, icon);
		this.handler = handler;
		this.actionId = actionId;
		putValue(SHORT_DESCRIPTION, tooltip);
		putValue(ACCELERATOR_KEY, accelerator);
		putValue(ACTION_COMMAND_KEY, actionId);
		putValue(MNEMONIC_KEY, mnemonic);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		handler.runAction(actionId);
	}
}
