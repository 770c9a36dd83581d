package CVS.quotes;

import CVS.ComponentsV2.dialogs.MessageType;

/**
 * Window for one server message that carries its own html text.
 */
public class InfoDialog extends MessageDialog {

	InfoDialog(MessageHolder model, String closeLabel) {
		super(model, closeLabel, MessageType.Info);
	}
}
