/*
 * Warning popup with a single OK button that shows a fixed localized message, with no
 * placeholders, beside a warning icon. FrameGroupDialogs shows it when the palette has no colour
 * left to offer, and closes it on "Ok".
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

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

class NoGroupMasterDialog extends PopupContent {

	private OkPane button;

	public NoGroupMasterDialog(WorkspaceFrame frame) {
		this.setTitle(Messages.getMessage("General", "id_group_frames_add_master_no_group_title"));

		// OkPane sends its commands through the popup's action listener into onCommand.
		this.button = new OkPane(BoxLayout.X_AXIS);
		this.button.addListener(this.getActionListener());

		this.layoutContent(frame);
	}

	@Override
	public void dispose() {
		if (this.canClose())
			return;

		// Detaching the listener before disposing the button stops further commands from reaching
		// this popup.
		this.button.removeListener(this.getActionListener());

		this.button.dispose();

		super.dispose();
	}

	/**
	 * The frame argument is not used in building this message.
	 */
	private void layoutContent(WorkspaceFrame frame) {
		// Message
		ComponentPanel content = new ComponentPanel();

		String message = Messages.getMessage("General", "id_group_frames_add_master_no_group_message");
		AutoSizeLabel label = new AutoSizeLabel(message);

		// The label sits between two horizontal glues, which centre it across the available width.
		content.setLayout(new BoxLayout(content, BoxLayout.X_AXIS));
		content.add(Box.createHorizontalGlue());
		content.add(label);
		content.add(Box.createHorizontalGlue());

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
		// "Ok" closes the popup; other commands go to PopupContent.
		if (command.equals("Ok"))
			this.handleClose();
		else
			super.onCommand(command);
	}

}
