/*
 * Warning popup with one OK button, shown when there is no group to choose from. Its localized
 * message gets the frame title, and a "[]" marker in the text is replaced by a SplitIcon component
 * set between the two halves. The popup closes on "Ok" and returns no value.
 */
package CVS.M.frame.group;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkPane;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.workspace.WorkspaceFrame;

import java.awt.BorderLayout;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class NoGroupSlaveDialog extends PopupContent {

	private OkPane button;

	public NoGroupSlaveDialog(WorkspaceFrame frame) {
		this.setTitle(Messages.getMessage("General", "id_group_frames_add_slave_no_group_title"));

		this.button = new OkPane(BoxLayout.X_AXIS);
		// Commands from the OK pane come back through the action listener to onCommand.
		this.button.addListener(this.getActionListener());

		this.layoutContent(frame);
	}

	@Override
	public void dispose() {
		if (this.canClose())
			return;

		// The listener is removed before the button is disposed, so a late command cannot reach a
		// popup being torn down.
		this.button.removeListener(this.getActionListener());

		this.button.dispose();

		super.dispose();
	}

	private void layoutContent(WorkspaceFrame frame) {
		// Message
		ComponentPanel content = new ComponentPanel();

		HashMap replacements = new HashMap(1);
		// Supplies the frame's title as the "frame" replacement in the translated message.
		replacements.put("frame", frame.getTitle());

		String message = Messages.getMessage("General", "id_group_frames_add_slave_no_group_message", replacements);
		// "[]" marks the place of the split icon inside the message
		int split = message.indexOf("[]");

		// A translation without "[]" gets the plain message as one centred label and no icon.
		if (split < 0) {
			AutoSizeLabel label = new AutoSizeLabel(message);

			content.setLayout(new BoxLayout(content, BoxLayout.X_AXIS));
			content.add(Box.createHorizontalGlue());
			content.add(label);
			content.add(Box.createHorizontalGlue());
		}
		else {
			// Example: "Use [] first" gives split 4, first "Use " and tail " first"; split + 2
			// skips the two marker characters. Only the first marker becomes an icon.
			String first = message.substring(0, split);
			String tail = message.substring(split + 2);

			content.setLayout(new BoxLayout(content, BoxLayout.X_AXIS));
			content.add(Box.createHorizontalGlue());
			content.add(new AutoSizeLabel(first));
			content.add(new SplitIcon());
			content.add(new AutoSizeLabel(tail));
			content.add(Box.createHorizontalGlue());
		}

		// Icon
		JLabel icon = new JLabel(IconLoader.loadIcon("Warning large"));

		// Whole content
		ComponentPanel panel = new ComponentPanel();
		panel.setLayout(new BorderLayout(5, 5));
		panel.add(icon, BorderLayout.WEST);
		panel.add(content, BorderLayout.CENTER);

		this.setLayout(new BorderLayout(5, 5));
		this.add(panel, BorderLayout.CENTER);
		this.add(this.button, BorderLayout.SOUTH);
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	@Override
	protected void onCommand(String command) {
		// Only "Ok" is handled here; other commands go to PopupContent.
		if (command.equals("Ok"))
			this.handleClose();
		else
			super.onCommand(command);
	}

}
