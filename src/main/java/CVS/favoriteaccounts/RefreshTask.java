/*
 * Runnable task that calls the controller's endOperation when executed, closing an operation
 * opened by an earlier beginOperation call.
 */
package CVS.favoriteaccounts;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTask extends RunnableTask
{
    final AccountController owner;

    RefreshTask(AccountController cntrl)
    {
        super();
        Objects.requireNonNull(cntrl);
        owner = cntrl;
    }

    @Override
    protected void execute()
    {
        owner.endOperation();
    }

} // end : RefreshTask
