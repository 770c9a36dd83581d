/*
 * Wraps one contract-view refresh of the table model as a task that ModelUpdateTimer submits.
 */
package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Processes contract changes in the model.
 *
 */
class ContractUpdateTask extends RunnableTask
{
    private volatile boolean done;
    final PriceLadderTableModel model;

    ContractUpdateTask(PriceLadderTableModel model)
    {
        this.model = Objects.requireNonNull(model);
    }

    @Override
    protected void execute()
    {
        // Set before the work starts, so the timer may queue the next refresh while this one still
        // runs.
        done = true;
        model.updateContractView();

        model.repaintThrottle.scheduleRefresh();
    }

    public boolean isDone()
    {
        return done;
    }
}
