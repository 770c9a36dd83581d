/*
 * Scheduled task that coalesces save requests. markPending only sets a flag, and each run saves
 * the owner's settings only when the flag was set, clearing it before saving.
 */
package CVS.orderentry;

import java.util.Objects;

import CVS.util.ScheduledTask;

class AncestorHandler extends ScheduledTask
{
    private boolean pending = false;
    final OrderEntrySettings owner;
    AncestorHandler(OrderEntrySettings owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    public void markPending()
    {
        pending = true;
    }

    public void execute()
    {
        if (!pending)
        {
            return;
        }
        pending = false;
        this.owner.saveSettings();
    }
}
