/*
 * Wraps the table's header-width update as a RunnableTask; a null table is rejected at
 * construction, not when the task runs.
 */
package CVS.ladder.view2;

import CVS.util.RunnableTask;

import java.util.Objects;

class ModelResetTask extends RunnableTask
{
    final PriceLadderTable table;

    ModelResetTask(final PriceLadderTable table)
    {
        super();
        Objects.requireNonNull(table);
        this.table = table;
    }

    @Override
    protected void execute()
    {
        this.table.updateHeaderWidth();
    }
}
