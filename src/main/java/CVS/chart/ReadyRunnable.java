package CVS.chart;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Runs after a leg or formula change in NewSpreadDialog, once the dialog is built: the
 * continuation check box follows the new contracts.
 */
class ReadyRunnable extends RunnableTask
{
    final NewSpreadDialog owner;

    ReadyRunnable(NewSpreadDialog owner)
    {
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void execute()
    {
        if (owner.initialized) {
            owner.refreshContinuationAllowed();
        }
    }
}
