/*
 * Runnable task that reaches through its ActivationMode owner to that owner's AccountEntryHandler
 * and re-enables its account.
 */
package CVS.orderentry;

import java.util.Objects;

import CVS.util.RunnableTask;

class AlgoIdRegistry extends RunnableTask
{
    final ActivationMode owner;
    AlgoIdRegistry(ActivationMode owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    public void execute()
    {
        this.owner.owner.enableAccount();
    }
}
