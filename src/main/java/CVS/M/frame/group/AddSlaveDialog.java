/*
 * Yes/No popup that shows a localized message about a frame, with a picker of existing linked
 * groups set inside the sentence. The constructor creates an OkCancelPane wired to the popup's
 * action listener and a GroupSelector over the groups, then lays both out beside a confirmation
 * icon. onCommand stores the answer and closes the popup. FrameGroupDialogs reads isConfirmed and
 * getSelectedGroup after the popup returns, then disposes it.
 */
package CVS.M.frame.group;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.workspace.WorkspaceFrame;
import CVS.M.linked.LinkedGroup;

import java.awt.BorderLayout;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class AddSlaveDialog extends PopupContent {

	/**
	 * False until an "Ok" command arrives; "Cancel" resets it, so a refusal and an unanswered
	 * popup look the same to callers.
	 */
	private boolean confirmed = false;
	private OkCancelPane choice;
	private GroupSelector groupSelector;

	public AddSlaveDialog(WorkspaceFrame frame, ObjectListView groups)
	{
		this.setTitle(Messages.getMessage("General", "id_group_frames_add_slave_title"));

		this.choice = new OkCancelPane(BoxLayout.X_AXIS, 5, Messages.getMessage("General", "Yes"), Messages.getMessage("General", "No"));
		this.choice.addListener(this.getActionListener());

		// GroupSelector reads the first entry of groups at once, so groups must not be empty;
		// selectGroupForSlave shows a different dialog when it is.
		this.groupSelector = new GroupSelector(groups);

		this.layoutContent(frame);
	}

	@Override
	public void dispose()
	{
		if (this.canClose())
			return;

		// Children are disposed first. Removing the listener before disposing the pane stops it
		// from calling back into this popup.
		this.groupSelector.dispose();

		this.choice.removeListener(this.getActionListener());

		this.choice.dispose();

		super.dispose();
	}

	private void layoutContent(WorkspaceFrame frame)
	{
		// Message
		ComponentPanel content = new ComponentPanel();

		HashMap map = new HashMap(1);
		// Puts the frame title into the message under the "frame" key.
		map.put("frame", frame.getTitle());

		String message = Messages.getMessage("General", "id_group_frames_add_slave_message", map);
		// "[]" marks the place of the group selector inside the message
		int add = message.indexOf("[]");

		// No "[]" in the translated text means no picker is placed; the selector then keeps its
		// first group.
		if (add < 0) {
			AutoSizeLabel label = new AutoSizeLabel(message);

			content.setLayout(new BoxLayout(content, BoxLayout.X_AXIS));
			content.add(Box.createHorizontalGlue());
			content.add(label);
			content.add(Box.createHorizontalGlue());
		}
		else {
			// Example: "Join [] now" gives add 5, first "Join " and tail " now"; add + 2 steps
			// over the two marker characters. Only the first "[]" becomes the picker.
			String first = message.substring(0, add);
			String tail = message.substring(add + 2);

			content.setLayout(new BoxLayout(content, BoxLayout.X_AXIS));
			content.add(Box.createHorizontalGlue());
			content.add(new AutoSizeLabel(first));
			content.add(this.groupSelector);
			content.add(new AutoSizeLabel(tail));
			content.add(Box.createHorizontalGlue());
		}

		// Icon
		JLabel icon = new JLabel(IconLoader.loadIcon("Confirmation large"));

		// Whole content
		ComponentPanel panel = new ComponentPanel();
		panel.setLayout(new BorderLayout(5, 5));
		panel.add(icon, BorderLayout.WEST);
		panel.add(content, BorderLayout.CENTER);

		this.setLayout(new BorderLayout(5, 5));
		this.add(panel, BorderLayout.CENTER);
		this.add(this.choice, BorderLayout.SOUTH);
		this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}

	public boolean isConfirmed()
	{
		return this.confirmed;
	}

	/**
	 * Returns the group currently shown by the selector, which is the first entry of the list
	 * unless the user chose another in its popup.
	 */
	public LinkedGroup getSelectedGroup()
	{
		return this.groupSelector.getGroup();
	}

	@Override
	protected void onCommand(String command)
	{
		// Both known commands close the popup; any other command is passed to PopupContent.
		if (command.equals("Ok")) {
			this.confirmed = true;
			this.handleClose();
		}
		else if (command.equals("Cancel")) {
			this.confirmed = false;
			this.handleClose();
		}
		else
			super.onCommand(command);
	}

}
