/*
 * Scheduled task that refreshes one non-null entry preview panel each time it runs.
 */
package CVS.orderentry3;

import CVS.util.ScheduledTask;

import java.util.Objects;

class PreviewRefreshTask
extends ScheduledTask
{
	final EntryPreviewPanel preview;
	PreviewRefreshTask(EntryPreviewPanel preview)
	{
		super();
		Objects.requireNonNull(preview);
		this.preview=preview;
	}
	@Override
	public void execute()
	{
		preview.refresh();
	}
}
