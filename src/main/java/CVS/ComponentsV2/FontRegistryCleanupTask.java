/*
 * Scheduled task that calls evictExpired on its owning FontRegistry each time the timer runs it,
 * dropping long-idle entries.
 */
package CVS.ComponentsV2;

import CVS.util.ScheduledTask;

import java.util.Objects;

class FontRegistryCleanupTask extends ScheduledTask
{
	final FontRegistry registry; //owning registry instance
	
	FontRegistryCleanupTask(FontRegistry fontRegistry)
	{
		Objects.requireNonNull(fontRegistry);

		this.registry = fontRegistry;
	}

	@Override
	public void execute()
	{
		registry.evictExpired();
	}
}
