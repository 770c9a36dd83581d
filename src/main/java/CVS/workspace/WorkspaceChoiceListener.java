package CVS.workspace;

import CVS.ComponentsV2.listener.StringActionListener;
import CVS.tabs.ListenableComboBox;
import CVS.tabs.SelectionListener;

/**
 * Listener of the WorkspaceChooserPanel: a radio click enables the workspace combo only for the
 * external choice, and picking a workspace in the combo selects the external radio.
 */
class WorkspaceChoiceListener implements StringActionListener, SelectionListener
{
	final WorkspaceChooserPanel owner;

	WorkspaceChoiceListener(WorkspaceChooserPanel owner)
	{
		this.owner = java.util.Objects.requireNonNull(owner);
	}

	@Override
	public void actionPerformed(String command)
	{
		owner.onChoiceChanged(false);
	}

	@Override
	public void selectionChanged(ListenableComboBox source, Object selection)
	{
		if (selection != null)
			owner.onChoiceChanged(true);
	}
}
