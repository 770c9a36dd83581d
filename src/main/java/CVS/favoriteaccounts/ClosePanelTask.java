/*
 * Runnable task that calls the controller's beginOperation when executed. When it runs depends on
 * the code that schedules it.
 */
package CVS.favoriteaccounts;

import CVS.util.RunnableTask;

import java.util.Objects;

class ClosePanelTask extends RunnableTask
{
    final AccountController owner;

    ClosePanelTask(AccountController cntrl)
    {
        super();
        Objects.requireNonNull(cntrl);
        owner = cntrl;
    }

    @Override
    protected void execute()
    {
        owner.beginOperation();
    }

} // end : ClosePanelTask
