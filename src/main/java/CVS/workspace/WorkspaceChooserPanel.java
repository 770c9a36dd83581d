/*
 * Popup for choosing a target workspace: the active workspace of the main frame, or an external
 * workspace picked by name from a combo. The constructor stores the workspace list and current
 * desktop, then build lays out the content from createContent above an Ok/Cancel pane. Radio and
 * combo events reach the panel through two WorkspaceChoiceListener instances bound to it. Once it
 * is closed, callers read isConfirmed, isExternal and getSelectedWorkspace.
 */
package CVS.workspace;

import CVS.tabs.ListenableComboBox;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.border.EmptyBorder;

public class WorkspaceChooserPanel extends CVS.ComponentsV2.PopupContent {
	private WorkspaceChoiceListener		buttonListener;
	private WorkspaceChoiceListener selectionListener;
	private java.awt.FontMetrics			metrics;
	private java.awt.Font				font;
	protected ListenableComboBox workspaceCombo;
	/**
	 * Raw list cast to ExternalWorkspace; combo names come from each entry's desktop, and entries
	 * without a desktop are left out.
	 */
	private java.util.Vector			workspaces;
	private WorkspaceDesktop			currentDesktop;
	private boolean						confirmed;
	private CVS.ComponentsV2.RadioButton activeRadio;
	private CVS.ComponentsV2.RadioButton externalRadio;
	private CVS.ComponentsV2.panes.OkCancelPane helpPanel;
	

	
	public WorkspaceChooserPanel(java.util.Vector workspaces, WorkspaceDesktop currentDesktop) {
		
		this.workspaces = workspaces;
		this.currentDesktop = currentDesktop;
		confirmed = false; // per default close is cancel
		
		build();
	}

	@Override
	public void destroy() {
		if (canClose())
			return;
		
		// Both listeners are detached from each radio before dispose, so neither radio keeps a
		// reference back to this panel.
		externalRadio.removeActionListener(buttonListener);
		externalRadio.removeActionListener(selectionListener);
		externalRadio.dispose();
		activeRadio.removeActionListener(buttonListener);
		activeRadio.removeActionListener(selectionListener);
		activeRadio.dispose();

		buttonListener = (WorkspaceChoiceListener) null;
		selectionListener = null;
		helpPanel.destroy();
		if (workspaces != null)
			workspaces = null;
		super.destroy();
	}
	

	private void build() {
		setTitle(CVS.i18n.Messages.getMessage("General", "id_choose_target_workspace"));
		
		font = CVS.ComponentsV2.FontFactory.getDefaultFontByStyle(CVS.ComponentsV2.FontStyle.STYLE_PLAIN);
		metrics = CVS.ComponentsV2.FallbackFont.getMetrics(font);
		
		// Content is built after font is set because createContent and createWorkspaceCombo apply
		// it.
		CVS.ComponentsV2.ComponentPanel content = createContent();

		helpPanel = new CVS.ComponentsV2.panes.OkCancelPane();
		helpPanel.addListener(getActionListener());
		
		// main setup
		setBorder(new EmptyBorder(10, 10, 10, 10));
		setLayout(new java.awt.GridBagLayout());

		// One column: the content in row 0 and the Ok/Cancel pane in row 1, both filling their
		// cells.
		java.awt.GridBagConstraints gbc = new java.awt.GridBagConstraints();
		gbc.anchor = java.awt.GridBagConstraints.WEST;
		gbc.fill = java.awt.GridBagConstraints.BOTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		add(content, gbc);
		gbc.gridy++;
		add(helpPanel, gbc);
	}

	private CVS.ComponentsV2.ComponentPanel createContent() {
		// buttonListener goes on both radios and the combo, selectionListener on the radios only.
		selectionListener = new WorkspaceChoiceListener(this);
		buttonListener = new WorkspaceChoiceListener(this);
		
		activeRadio = new CVS.ComponentsV2.RadioButton("Active workspace in the main frame", CVS.i18n.Messages.getMessage("General", "id_active_workspace_in_main_frame"));
		activeRadio.setAlignmentX(CVS.ComponentsV2.RadioButton.RIGHT_ALIGNMENT);
		activeRadio.addActionListener(buttonListener);
		activeRadio.setFont(font);
		activeRadio.addActionListener(selectionListener);

		externalRadio = new CVS.ComponentsV2.RadioButton("External workspace", CVS.i18n.Messages.getMessage("General", "id_external_workspace"));
		externalRadio.setAlignmentX(CVS.ComponentsV2.RadioButton.RIGHT_ALIGNMENT);
		externalRadio.addActionListener(buttonListener);
		externalRadio.setFont(font);
		externalRadio.addActionListener(selectionListener);

		CVS.ComponentsV2.RadioGroup radioGroup = new CVS.ComponentsV2.RadioGroup();
		radioGroup.addRadio(activeRadio);
		radioGroup.addRadio(externalRadio);


		workspaceCombo = createWorkspaceCombo();
		workspaceCombo.addSelectionListener(buttonListener);
		// The external radio and an enabled combo are chosen only for a current desktop that is
		// not in internal mode; a null desktop or internal mode selects the active radio with the
		// combo disabled.
		if (currentDesktop != null) {
			if (!(currentDesktop.getInternalMode())) {
				setComboEnabled(true);
				externalRadio.setSelected(true);
			}
			else {
				setComboEnabled(false);
				activeRadio.setSelected(true);
			}
		}
		else {
			setComboEnabled(false);
			activeRadio.setSelected(true);
		}
		CVS.ComponentsV2.AutoSizeLabel headerLabel = new CVS.ComponentsV2.AutoSizeLabel(CVS.i18n.Messages.getMessage("General", "id_choose_target_workspace_to_internalize_frame"));
		headerLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 10));
		headerLabel.setAlignmentX(CVS.ComponentsV2.AutoSizeLabel.LEFT_ALIGNMENT);
		headerLabel.setFont(font);

		// Header on top; below it, the external radio with the combo pushed right by glue, then
		// the active radio on its own row.
		CVS.ComponentsV2.ComponentPanel leftPanel2 = new CVS.ComponentsV2.ComponentPanel();
		leftPanel2.setLayout(new BoxLayout(leftPanel2, BoxLayout.X_AXIS));
		leftPanel2.add(externalRadio);
		leftPanel2.add(Box.createHorizontalGlue());
		leftPanel2.add(workspaceCombo);
		CVS.ComponentsV2.ComponentPanel leftPanel1 = new CVS.ComponentsV2.ComponentPanel();
		leftPanel1.setLayout(new BoxLayout(leftPanel1, BoxLayout.Y_AXIS));
		leftPanel1.add(leftPanel2);
		leftPanel1.add(activeRadio);
		CVS.ComponentsV2.ComponentPanel contentPanel = new CVS.ComponentsV2.ComponentPanel();
		contentPanel.setBorder(new EmptyBorder(0, 0, 15, 0));
		contentPanel.setLayout(new java.awt.BorderLayout(5, 5));
		contentPanel.add(headerLabel, java.awt.BorderLayout.NORTH);
		contentPanel.add(leftPanel1, java.awt.BorderLayout.CENTER);
		return contentPanel;
	}

	private ListenableComboBox createWorkspaceCombo() {
		ListenableComboBox workspaceCombo = new ListenableComboBox();
		javax.swing.DefaultComboBoxModel workspaceCBModel;
		workspaceCBModel = new javax.swing.DefaultComboBoxModel();
		// Null entries and entries without a desktop add no name, so combo indexes need not match
		// workspaces indexes.
		for (int i=0; i<workspaces.size(); i++) {
			ExternalWorkspace extWorkspace = (ExternalWorkspace) workspaces.get(i);
			if (extWorkspace != null) {
				final WorkspaceDesktop wspace = extWorkspace.getWorkspace();
				if (wspace != null)
					workspaceCBModel.addElement(wspace.getWorkspaceName());
			}
		}
		workspaceCombo.setModel(workspaceCBModel);
		// Preselects the current desktop's name only outside internal mode, matching the radio
		// chosen in createContent.
		if (currentDesktop != null) {
			if (!(currentDesktop.getInternalMode()))
				workspaceCBModel.setSelectedItem(currentDesktop.getWorkspaceName());
		}
		// compute the prefered size
		java.awt.Dimension size = computeComboSize();
		// Minimum, maximum and preferred are all the computed size, so BoxLayout keeps the combo
		// at that width instead of stretching it.
		workspaceCombo.setMinimumSize(size);
		workspaceCombo.setMaximumSize(size);
		workspaceCombo.setPreferredSize(size);
		workspaceCombo.setFont(font);
		return workspaceCombo;
	}
	
	/**
	 * Width is the widest workspace name plus 10 plus twice the width of "W"; height is font
	 * height plus 6, but at least 20. Example: a widest name of 120 px, "W" at 11 px and font
	 * height 15 give 152 x 21.
	 */
	private java.awt.Dimension computeComboSize() {
		java.awt.FontMetrics metrics = getFontMetrics(font);
		int maxLength = 0;
		int offset = 10;

		// Entry 0 is read before the loop, so workspaces must hold at least one non-null entry.
		WorkspaceDesktop extWorkspace = ((ExternalWorkspace) workspaces.get(0)).getWorkspace();
		if (extWorkspace != null)
			maxLength = metrics
				.stringWidth(extWorkspace.getWorkspaceName());
		for (int i=1; i<workspaces.size(); i++) {
			int length;
			ExternalWorkspace workspace = (ExternalWorkspace) workspaces.get(i);
			WorkspaceDesktop wspace = workspace.getWorkspace();
			if (wspace != null) {
				length = metrics.stringWidth(wspace.getWorkspaceName());
				if (length > maxLength)
					maxLength = length;
			}
		}
		maxLength += offset;
		// some dimensions of the drop down indicator are considered also
		maxLength += metrics.stringWidth("W")*2;

		int maxHeight = metrics.getHeight() + 6;
		
		// at least 20 pixels high
		maxHeight = java.lang.Math.max(20, maxHeight);

		return new java.awt.Dimension(maxLength, maxHeight);
	}
	
	private void setComboEnabled(boolean flag) {
		workspaceCombo.setEnabled(flag);
	}

	/**
	 * The radios or the combo changed: a workspace picked in the combo selects the external radio;
	 * the combo is enabled only while the external radio is selected.
	 */
	void onChoiceChanged(boolean workspacePicked) {
		// The radio is selected first so that the enable check below sees it.
		if (workspacePicked && !externalRadio.isSelected())
			externalRadio.setSelected(true);
		setComboEnabled(externalRadio.isSelected());
	}

	@Override
	protected void onCommand(String command) {
		// Ok and Cancel set confirmed, any other command goes to the superclass, and every path
		// ends in requestClose.
		if (command.equals("Ok")) {
			requestClose();
			confirmed = true;
		}
		else if (command.equals("Cancel")) {
			confirmed = false;
		}
		else
			super.onCommand(command);
		requestClose();
	}

	/**
	 * @return Returns the key of the workspace which the user has selected, or null
	 */
	public WorkspaceKey getSelectedWorkspace() {
		// Lookup is by display name, so when names repeat, the first match that has an identity
		// wins; the radios are not consulted, and isExternal tells whether the result applies.
		String selectedName = workspaceCombo.getSelectedItem().toString();
		// find the workspace which goes with this name!
		for (int i=0; i<workspaces.size(); i++) {
			ExternalWorkspace extWorkspace = (ExternalWorkspace) workspaces.get(i);
			WorkspaceDesktop wspace = extWorkspace.getWorkspace();
			if (wspace != null) {
				if (selectedName.equals(wspace.getWorkspaceName())) {
					WorkspaceKey identity = wspace.getIdentity();
					if (identity != null)
						return identity;
				}
			}
		}
		// No matching name, or no identity on any match, gives null.
		return null;
	}
	
	public boolean isConfirmed() {
		return confirmed;
	}
	
	/**
	 * @return Returns the flag to indicate if an external workspace is selected.
	 */
	public boolean isExternal() {
		return externalRadio.isSelected();
	}


}
