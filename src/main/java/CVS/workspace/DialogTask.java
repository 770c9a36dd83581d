/*
 * Scheduled task that closes its owner dialog's browser registration when run.
 */
package CVS.workspace;

import CVS.util.ScheduledTask;

class DialogTask extends ScheduledTask
{
    ManagedDialog owner;

    @Override
    public void execute()
    {
        owner.closeRegistration();
    }
}
