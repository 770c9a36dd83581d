/*
 * Runnable wrapper that calls StripsGrid.refreshRows. refreshRows queues it on the Swing event
 * thread when called from another thread, so the second call does its layout work there.
 */
package CVS.contractview;

import java.util.Objects;

import CVS.util.RunnableTask;

class GridRefreshTask2 extends RunnableTask
{
    final StripsGrid grid;

    GridRefreshTask2(StripsGrid grid)
    {
        super();
        this.grid = Objects.requireNonNull(grid);
    }
    
    @Override
    protected void execute()
    {
        grid.refreshRows();
    }
}
