/*
 * Reports each MDP message to the server event log and shows it on the Swing thread, blocking the
 * caller until the dialog closes. Suppressible messages are checked against a disabled list and
 * can be added to it. The list lives in settings/config_mdp_msgs.xml as config/disabled/msg
 * elements with an id attribute.
 */
package CVS.quotes;

import CVS.util.EventReporter;
import CVS.util.LogDestination;
import CVS.util.SwingUtils;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.Iterator;
import java.util.Vector;

class MdpMessages {

	private MdpMessages() {

	}

	static void showMessageText(String text) {
		EventReporter.report("MDP Message - " + text, MdpMessages.class, LogDestination.SERVER);

		SwingUtils.invokeAndWait(new MdpWarningTask(text));
	}

	static void showMessage(MdpMessage msg) {
		if (msg == null) {
			return;
		}

		// A message with enabled false is always shown as a plain warning and never consults the
		// disabled list. Only enabled messages can be suppressed.
		if (!msg.isEnabled()) {
			showMessageText(msg.getText());
			return;
		}

		// The config file is read on every call, so a key disabled from the dialog takes effect on
		// the next showMessage.
		boolean disabled = isDisabled(msg.getKey());
		EventReporter.report("MDP Message [" + (disabled ? "disabled" : "enabled") + "] - " + msg.getText(), MdpMessages.class, LogDestination.SERVER);

		if (disabled) {
			return;
		}

		SwingUtils.invokeAndWait(new MdpDisableableMessageTask(msg));
	}

	/**
	 * Returns true only if the user confirmed; the result is read after invokeAndWait returns.
	 */
	static boolean confirm(String text) {
		EventReporter.report("MDP Confirmation Message: " + text, MdpMessages.class, LogDestination.SERVER);

		MdpConfirmationResult confirmationResult = new MdpConfirmationResult();
		SwingUtils.invokeAndWait(new MdpConfirmationTask(text, confirmationResult));
		return confirmationResult.confirmed;
	}

	/**
	 * A missing file, a missing disabled element, or entries without an id all count as not
	 * disabled.
	 */
	private static boolean isDisabled(String msgKey) {
		XmlFile cfg = new XmlFile("settings" + XmlFile.SEPARATOR + "config_mdp_msgs.xml");

		XmlNode root = cfg.load();
		if (root == null) {
			return false;
		}

		XmlNode disabledNode = root.getChild("disabled");
		if (disabledNode == null) {
			return false;
		}

		Vector msgNodes = disabledNode.getChildren();
		for (Iterator svit = msgNodes.iterator(); svit.hasNext();) {
			XmlNode msgNode = (XmlNode) svit.next();
			String id = msgNode.getAttribute("id");

			if (id == null) {
				continue;
			}

			if (id.equals(msgKey)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Creates the root and disabled elements when absent, then appends an entry without checking
	 * for an existing one; isDisabled returns on the first match.
	 */
	static void disableMessage(String msgKey) {
		XmlFile cfg = new XmlFile("settings" + XmlFile.SEPARATOR + "config_mdp_msgs.xml");

		XmlNode root = cfg.load();
		if (root == null) {
			root = new XmlNode("config");
		}

		XmlNode disabledNode = root.getChild("disabled");
		if (disabledNode == null) {
			disabledNode = new XmlNode("disabled");
			root.addChild(disabledNode);
		}

		XmlNode msg = new XmlNode("msg");
		msg.setAttribute("id", msgKey);
		disabledNode.addChild(msg);

		cfg.saveWithRetry(root, true);
	}

}
