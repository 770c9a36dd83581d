/*
 * Timer task that forwards each scheduled execution to its owning inactivity dialog's
 * updateCountdown, refreshing the remaining-time label.
 */
package CVS.util;

import java.util.Objects;

class CountdownTask extends ScheduledTask
{
    final InactivityWarningDialog owner;

    CountdownTask(InactivityWarningDialog inactivityWarningDialog)
    {
        Objects.requireNonNull(inactivityWarningDialog);
        owner = inactivityWarningDialog;
    }

    @Override
    public void execute()
    {
        owner.updateCountdown();
    }
}
