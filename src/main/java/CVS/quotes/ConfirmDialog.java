package CVS.quotes;

import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.dialogs.MessageType;

import javax.swing.ImageIcon;

/**
 * Message window asking the user a question: "Ok" confirms, "Cancel" and the optional third
 * button decline. isConfirmed tells the answer once the window is closed.
 */
public class ConfirmDialog extends MessageDialog {
	private boolean confirmed;

	ConfirmDialog(MessageHolder model, String okLabel, String cancelLabel, String otherLabel) {
		super(model, okLabel, MessageType.Info);
		ControlPane buttons = (ControlPane) buttonPanel;
		buttons.addTextButton("Cancel", cancelLabel);
		if (otherLabel != null) {
			buttons.addTextButton("Other", otherLabel);
		}
	}

	/** Sets the icon of the "Ok" or "Cancel" button; null shows the label alone. */
	public void setWindowButton(String id, ImageIcon icon) {
		setButtonIcon(id, icon);
	}

	@Override
	protected void onCommand(String command) {
		confirmed = "Ok".equals(command);
		hidePopup();
	}

	public boolean isConfirmed() {
		return confirmed;
	}
}
