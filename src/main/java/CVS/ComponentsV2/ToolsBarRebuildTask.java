package CVS.ComponentsV2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Rebuilds a tools bar on the event thread once, however many rebuilds were asked for meanwhile.
 */
class ToolsBarRebuildTask extends RunnableTask
{
	final ToolsBar owner;

	ToolsBarRebuildTask(ToolsBar owner)
	{
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	protected void execute()
	{
		owner.setState(ToolsBarState.IS_REBUILDING);
		try
		{
			owner.rebuild();
		}
		finally
		{
			owner.setState(ToolsBarState.IDLE);
		}
	}
}
