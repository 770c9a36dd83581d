package CVS.orderentry2;

import CVS.r.order.AccountSettings;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Runs the contingencies manager's login work for one connection: expired contingencies are
 * cleared and the others activated.
 */
class DisposablePanelBase extends RunnableTask
{
    final ContingenciesManager manager;
    private final AccountSettings settings;

    DisposablePanelBase(ContingenciesManager manager, AccountSettings settings)
    {
        this.manager = Objects.requireNonNull(manager);
        this.settings = settings;
    }

    @Override
    protected void execute()
    {
        manager.checkExpired(settings);
    }
}
