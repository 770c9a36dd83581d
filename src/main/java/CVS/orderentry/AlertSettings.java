/*
 * Runnable task whose execution disables the account of the non-null AccountEntryHandler it was
 * built with.
 */
package CVS.orderentry;

import java.util.Objects;

import CVS.util.RunnableTask;

class AlertSettings extends RunnableTask
{
    final AccountEntryHandler owner;
    AlertSettings(AccountEntryHandler owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    public void execute()
    {
        owner.disableAccount();
    }
}
