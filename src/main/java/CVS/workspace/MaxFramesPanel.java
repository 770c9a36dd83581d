package CVS.workspace;

import CVS.CVSApplication;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Font;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * MaxFramesPanel is a panel from where the maximum number of frames on a workspace setting can be
 * changed.
 */
public class MaxFramesPanel extends ComponentPanel {

	private final Component owner;

	private Property frameLimitSetting;

	private int savedLimit;

	private JLabel limitLabel;

	private IntegerEditor limitSpinner;

	/**
	 * Instantiates a new max frames panel.
	 * 
	 * @param owner
	 *            the owner
	 * @param settings
	 *            the settings
	 */
	public MaxFramesPanel(Component owner, PropertyContainer settings) {
		this.owner = owner;
		// loadSettings must run first, because buildLayout adds the label and editor it creates.
		loadSettings(settings);
		buildLayout();
	}

	/**
	 * Releases.
	 */
	@Override
	public void destroy() {
		// When canClose() returns true, destroy ends here and nothing is released.
		if (canClose()) {
			return;
		}
		super.destroy();
		try {
			frameLimitSetting = null;
			limitLabel = null;
			if (limitSpinner != null) {
				limitSpinner.destroy();
				limitSpinner = null;
			}
			removeAll();
		} catch (Exception exc) {
			ErrorReporter.report(exc, getClass(), "Release");
		}
	}

	/**
	 * Loads the maximum frames per workspace Property from the specified PropertyContainer Also
	 * loads the label and editor for this Property
	 * 
	 * @param settings
	 *            the PropertyContainer that holds all Properties
	 */
	private void loadSettings(PropertyContainer settings) {
		try {
			// load frame limit
			frameLimitSetting = settings.getProperty("Maximum number of frames on a workspace");
			// savedLimit is the value at opening. limitChanged compares the Property's current
			// value against this snapshot.
			savedLimit = ((Integer) frameLimitSetting.getValue()).intValue();
			limitLabel = new JLabel(Messages.getMessage("Properties", "max_nr_frames"));
			limitSpinner = (IntegerEditor) frameLimitSetting.getOrCreateComponent();
			// check how many frames there are now
			// set minimum allowed value by user
			int count = currentFrameCount() + 1;
			if (count > limitSpinner.getMinimum()) {
				limitSpinner.setMinimum(count);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}

	/**
	 * Builds and displays the panel
	 */
	private void buildLayout() {
		try {
			setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
			add(Box.createHorizontalStrut(5));
			add(limitLabel);
			add(Box.createHorizontalGlue());
			add(limitSpinner);
			add(Box.createHorizontalStrut(5));
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}

	/**
	 * Sets the font on the panel as well as on the layout components depending on the panel
	 * 
	 * @param font
	 *            the new font
	 */
	@Override
	public void setFont(Font font) {
		super.setFont(font);
		applyFont(font);
	}

	/**
	 * Applies a Font on the layout components of this panel
	 * 
	 * @param font
	 *            the font that will be applied to dependent components
	 */
	private void applyFont(Font font) {
		try {
			if (limitLabel != null) {
				limitLabel.setFont(font);
			}
			if (limitSpinner != null) {
				limitSpinner.setFont(font);
				// Editor height is the font's line height plus 6 pixels; for example, 16 gives 22.
				int height = limitSpinner.getFontMetrics(font).getHeight() + 6;
				limitSpinner.setHeight2(height);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}

	/**
	 * Obtains the current number of workspaceFrames on the active workspace
	 * 
	 * @return the number of workspaceFrames on the workspace
	 */
	private int currentFrameCount() {
		// Counts only the active desktop. No active desktop, or an error, gives 0.
		try {
			CVSApplication application = CVSApplication.getInstance();
			WorkspaceDesktop desktop = application.getWorkspacesFrame().getActiveDesktop();
			if (desktop == null) {
				// there is no active desktop
				return 0;
			}
			return desktop.getPersistentCount();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
			return 0;
		}
	}

	/**
	 * Opens a ConfirmationDialog if the value that the user wishes to save for the maximum allowed
	 * frames per workspace is smaller than the number of frames of some workspaces
	 * 
	 * @return true, if is confirmation is ok
	 */
	public boolean confirmLimitChange() {
		// Returns true without asking when the limit is unchanged or no workspace exceeds it.
		// Otherwise it returns the user's answer once the dialog has closed.
		if (!limitChanged()) {
			// no changes
			return true;
		}
		String message = buildConfirmationMessage();
		if (message == null) {
			// nothing to confirm for
			return true;
		}
		ConfirmationDialog dialog = new ConfirmationDialog(message);
		dialog.setTitle(Messages.getMessage("General", "Confirmation"));
		dialog.showPopupOnTop(owner, true);
		boolean confirmed = dialog.wasConfirmed();
		dialog.destroy();
		return confirmed;
	}

	/**
	 * Creates the ConfirmationDialog message - or null if the user can set the new value for the
	 * frameLimit Property
	 * 
	 * @return the string, null is returned if the change does not needs any confirmation
	 */
	private String buildConfirmationMessage() {
		ObjectList workspaces = framesExceedingLimit();
		if (workspaces == null) {
			return null;
		}
		if (workspaces.size() == 0) {
			return null;
		}
		HashMap context = new HashMap(1);
		context.put("frameLimit", String.valueOf(getFrameLimit()));
		// The message is part1 with the new limit filled in, then one "- name" line per workspace,
		// then part2.
		String message = Messages.getMessage("Properties", "frame_limit_confirmation_part1", context);
		for (Iterator i = workspaces.iterator(); i.hasNext();) {
			message += "\n- " + (String) i.next();
		}
		message += "\n";
		message += Messages.getMessage("Properties", "frame_limit_confirmation_part2");
		return message;
	}

	/**
	 * Gets the names of all workspaces who have a number of workspaceFrames greater than the new
	 * limit for the maximum allowed frames on a workspace specified by the user
	 * 
	 * @return the names of all workspaces who have a number of workspaceFrames greater than the new
	 *         limit specified by the user
	 */
	private ObjectList framesExceedingLimit() {
		// Lists only workspaces whose frame count is strictly above the limit, so a workspace
		// exactly at the limit is not listed. This count uses getFrameCount, while the editor
		// minimum uses getPersistentCount.
		ObjectList workspaces = new ObjectList(1);
		int limit = getFrameLimit();
		CVSApplication application = CVSApplication.getInstance();
		for (WorkspaceDesktop desktop : (Iterable<WorkspaceDesktop>) application.getWorkspacesFrame().getDesktops()) {
			if (desktop.getFrameCount() > limit) {
				workspaces.add(desktop.getWorkspaceName());
			}
		}
		return workspaces;
	}

	/**
	 * Answers true if the new value specified by the user for the maximum allowed frames per
	 * workspace is different from the last saved value
	 * 
	 * @return true, if the new value specified by the user for the maximum allowed frames per
	 *         workspace is different from the last saved value
	 */
	private boolean limitChanged() {
		// savedLimit is boxed to an Integer here, so any value that is not an equal Integer counts
		// as a change.
		Object value = frameLimitSetting.getValue();
		return !value.equals(savedLimit);
	}

	/**
	 * Gets the maximum allowed frames per workspace specified by the user in the panel
	 * 
	 * @return the maximum allowed frames per workspace specified by the user in the panel
	 */
	private int getFrameLimit() {
		return ((Integer) frameLimitSetting.getValue()).intValue();
	}

	/**
	 * Applies the new value for the maximum allowed number of frames per workspace specified by the
	 * user
	 */
	public void applyLimit() {
		// Runs only when the limit changed. Undo stays blocked for the whole loop over desktops
		// and is unblocked only after the last trim.
		try {
			if (!limitChanged()) {
				// nothing changed
				return;
			}
			// we should block the undo operations
			UndoManager.ensureInstance().block();

			CVSApplication application = CVSApplication.getInstance();
			for (WorkspaceDesktop desktop : (Iterable<WorkspaceDesktop>) application.getWorkspacesFrame().getDesktops()) {
				desktop.trimFrames();
			}
			UndoManager.ensureInstance().unblock();
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass());
		}
	}
}
