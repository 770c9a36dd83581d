package CVS.workspace;

import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import load.descriptors.Descriptor;

import java.util.Objects;

/**
 * Reloads one pane of a Workspace with the workspace's current contract: the descriptor for the
 * pane's frame type is built off the event thread and handed to the pane on it.
 */
class ContractChangeTask extends Thread
{
	final Workspace workspace;
	final AbstractContentPane pane;

	ContractChangeTask(Workspace workspace, String name, AbstractContentPane pane)
	{
		super(name);
		this.workspace = Objects.requireNonNull(workspace);
		this.pane = Objects.requireNonNull(pane);
	}

	@Override
	public void run()
	{
		try
		{
			final Descriptor descriptor = Workspace.createFrame(pane.getFrameType(), workspace.contract);
			if (descriptor != null)
			{
				SwingUtils.invokeLater(() -> pane.onAddAction(descriptor));
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "Workspaces - change contract");
		}
	}
}
