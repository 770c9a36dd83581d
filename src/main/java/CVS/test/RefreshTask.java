/*
 * Runnable posted to the Swing queue by ClassStatsTable.refresh; it rebuilds the model rows from
 * the table's snapshot, then calls updateUI so the new rows are drawn.
 */
package CVS.test;

import CVS.util.RunnableTask;

import java.util.Objects;

class RefreshTask extends RunnableTask
{
    final ClassStatsTable owner;

    RefreshTask(ClassStatsTable owner)
    {
        super();
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    protected void execute()
    {
        owner.model.loadRows(owner.snapshot);
        owner.updateUI();
    }
}
