/*
 * Repeating timer task that asks SelectionTracker to report a selection that has stayed empty long
 * enough.
 */
package CVS.account.risk.monitor;

import java.util.Objects;

// debounce
class DebounceTask extends CVS.util.ScheduledTask
{
    final SelectionTracker tracker;
    DebounceTask(SelectionTracker tracker)
    {
        this.tracker = tracker;
        Objects.requireNonNull(tracker);
    }

    @Override
	public void execute()
	{
		tracker.postClearSelection();
    }
}
