/*
 * Scheduled task that, when run, passes an AlgoIdRegistry to SwingUtils.invokeLater to re-enable
 * the owner's account, then cancels the owner's timer.
 */
package CVS.orderentry;

import java.util.Objects;

import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

class ActivationMode extends ScheduledTask
{
    final AccountEntryHandler owner;
    ActivationMode(AccountEntryHandler owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
        @Override
        public void execute()
        {
            SwingUtils.invokeLater(new AlgoIdRegistry(this));
            this.owner.cancelTimer();
        }
}
