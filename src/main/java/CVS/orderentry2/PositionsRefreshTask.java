package CVS.orderentry2;

import java.util.Objects;

/**
 * A runnable task that causes a positions refresh
 */
class PositionsRefreshTask extends CVS.util.RunnableTask
{
    /**
     * Submitted by refreshPositions from the event thread. runTask calls it again, and it takes
     * the direct path unless that call is also on the event thread.
     */
    final PositionsManager manager;

    /**
     * Create a new task that causes a refresh of the current positions.
     * 
     * @param manager
     *          The positions manager instance.
     */
    PositionsRefreshTask(final PositionsManager manager)
    { super();
      // A null manager fails here, not when the task runs.
      Objects.requireNonNull(manager);
      this.manager = manager;
    }

    /**
     * Perform the refresh of positions.
     */
    @Override
    protected void execute()
    { this.manager.refreshPositions();
    }
}
