/*
 * Turns the table model's two volatile flags into work on each timer tick: a pending refresh
 * submits a ContractUpdateTask to the "PL" context, and a pending data change calls onDataChanged
 * directly.
 */
package CVS.ladder.view2;

import CVS.util.ContextRegistry;
import CVS.util.ScheduledTask;

import java.util.Objects;

/**
 * Checks for pending refreshes or column changes and hands the work to worker tasks.
 *
 */
class ModelUpdateTimer extends ScheduledTask
{
    final PriceLadderTableModel table;
    private ContractUpdateTask pendingTask;

    ModelUpdateTimer(PriceLadderTableModel model)
    {
        this.table = Objects.requireNonNull(model);
    }

    @Override
    public void execute()
    {
        if (table.pendingRefresh)
        {
            table.pendingRefresh = false;
            // A new task is made only after the previous one has started; a refresh requested
            // sooner is dropped.
            if (pendingTask == null || pendingTask.isDone())
            {
                final ContractUpdateTask task = new ContractUpdateTask(table);
                pendingTask = task;
                ContextRegistry.getOrCreateInstance().getContext("PL").submit(task);
            }
        }
        if (table.pendingDataChanged)
        {
            table.pendingDataChanged = false;
            table.onDataChanged();
        }
    }
}
