/*
 * Runs the pane's data load as a queued task: execute calls loadData on the pane passed in, which
 * must not be null.
 */
package CVS.opm.tradesummary;

import CVS.util.RunnableTask;

import java.util.Objects;

class LoadDataTask
    extends RunnableTask
{
      final OpenPositionsPane owner;

      LoadDataTask(OpenPositionsPane pane)
      {
            super();
            Objects.requireNonNull(pane);
            this.owner = pane;
      }

      @Override
      protected void execute()
      {
            owner.loadData();
      }
}
