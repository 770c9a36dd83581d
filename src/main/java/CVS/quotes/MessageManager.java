package CVS.quotes;

import CVS.ComponentsV2.dialogs.MessageType;
import CVS.collections.ObjectList;
import CVS.xml.XmlNode;

import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * Builds the message models and windows in which the server's messages are shown. A
 * {@code <messages>} node holds plain messages, shown together in one window, and messages with
 * an {@code <html>} child, each shown in a window of its own.
 */
public class MessageManager {
	private static final MessageManager INSTANCE = new MessageManager();

	public static MessageManager getInstance() {
		return INSTANCE;
	}

	private MessageManager() {
	}

	public MessageHolder createModel(String text) {
		MessageHolder model = new MessageHolder(this);
		model.appendText(text);
		return model;
	}

	/**
	 * One model holding the text of every plain message, in order, under the given title; null
	 * when the node holds none.
	 */
	public MessageHolder createHtmlModel(XmlNode messages, String title) {
		MessageHolder model = null;
		Vector children = messages.getChildren();
		for (int i = 0; i < children.size(); i++) {
			XmlNode message = (XmlNode) children.elementAt(i);
			if (message == null || message.getChild("html") != null) {
				continue;
			}
			String text = textOf(message);
			if (model == null) {
				model = new MessageHolder(this);
				model.setMessage(title);
			} else {
				model.startBlock((byte) 1);
			}
			model.appendText(text);
		}
		return model;
	}

	/** The messages that carry html, each to be shown on its own. */
	public ObjectList createMessageList(XmlNode messages) {
		ObjectList list = new ObjectList(1);
		Vector children = messages.getChildren();
		for (int i = 0; i < children.size(); i++) {
			XmlNode message = (XmlNode) children.elementAt(i);
			if (message != null && message.getChild("html") != null) {
				list.add(message);
			}
		}
		return list;
	}

	public MessageDialog createMessageDialog(MessageHolder model, String closeLabel) {
		return new MessageDialog(model, closeLabel, MessageType.Info);
	}

	/** The icon is the information icon that the Info type shows. */
	public MessageDialog createIconMessageDialog(MessageHolder model, String closeLabel, ImageIcon icon) {
		return new MessageDialog(model, closeLabel, MessageType.Info);
	}

	public InfoDialog createInfoDialog(XmlNode message, String closeLabel) {
		MessageHolder model = new MessageHolder(this);
		String text = textOf(message.getChild("html"));
		model.setMessage(message.getAttribute("title"));
		model.appendText(text);
		return new InfoDialog(model, closeLabel);
	}

	/** Ok answers yes, Cancel no; a non-null cancelLabel adds a third button. */
	public ConfirmDialog createOptionDialog(MessageHolder model, String yesLabel, String noLabel,
			String cancelLabel, ImageIcon yesIcon) {
		ConfirmDialog dialog = new ConfirmDialog(model, yesLabel, noLabel, cancelLabel);
		dialog.setButtonIcon("Ok", yesIcon);
		return dialog;
	}

	public ConfirmDialog createConfirmDialog(MessageHolder model, String okLabel, String cancelLabel) {
		return new ConfirmDialog(model, okLabel, cancelLabel, null);
	}

	private static String textOf(XmlNode node) {
		String text = node.getValue();
		if (text == null || text.isEmpty()) {
			text = node.getText();
		}
		return text == null ? "" : text;
	}
}
