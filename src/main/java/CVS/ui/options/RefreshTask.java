/*
 * Scheduled task whose execute forwards each tick to the owning HighlightController's
 * refreshCells, which the controller schedules every 1000 ms.
 */
package CVS.ui.options;

import java.util.Objects;

import CVS.util.ScheduledTask;

class RefreshTask extends ScheduledTask
{

    final HighlightController owner;

    RefreshTask(HighlightController owner)
    {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }


    @Override
    public void execute()
    {
        this.owner.refreshCells();
    }
}
