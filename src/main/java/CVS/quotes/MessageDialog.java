package CVS.quotes;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.dialogs.MessageType;
import CVS.ComponentsV2.dialogs.MessageWindow;

import java.awt.Component;

import javax.swing.ImageIcon;

/**
 * Window showing a server message model: its styled text, the icon of its type and an "Ok" button
 * that closes it.
 */
public class MessageDialog extends MessageWindow {

	MessageDialog(MessageHolder model, String closeLabel, MessageType type) {
		super(model, type);
		((ControlPane) buttonPanel).renameControl("Ok", closeLabel);
	}

	public void setButtonIcon(String id, ImageIcon icon) {
		((ControlPane) buttonPanel).setControlIcon(id, icon);
	}

	public void focusButton(String id) {
		((ControlPane) buttonPanel).requestControlFocus(id);
	}

	/** Shows the window, without an owner and not modal, under the given title. */
	public void open(String title) {
		showWithTitle(title);
	}

	public void show(Component owner, String title, boolean modal) {
		showPopupTitled(owner, title, modal);
	}
}
