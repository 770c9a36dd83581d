package CVS.ComponentsV2.model;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Applies saved column settings to a ManagedColumnModel on the event thread.
 */
class ApplySettingsTask extends RunnableTask
{
	final ManagedColumnModel owner;
	private final TableSettings settings;

	ApplySettingsTask(ManagedColumnModel owner, TableSettings settings)
	{
		this.owner = Objects.requireNonNull(owner);
		this.settings = settings;
	}

	@Override
	protected void execute()
	{
		owner.loadSettings(settings);
	}
}
