/*
 * Carries a model change over to the Swing event thread: the table model posts this task from
 * other threads, and execute calls its onModelChanged again.
 */
package CVS.opm.tradesummary;

import CVS.util.RunnableTask;

import java.util.Objects;

class ModelRefreshTask
    extends RunnableTask
{
      final OpenPositionsTableModel owner;

      ModelRefreshTask(OpenPositionsTableModel tableModel)
      {
            super();
            Objects.requireNonNull(tableModel);
            this.owner = tableModel;
      }

      @Override
      protected void execute()
      {
            owner.onModelChanged();
      }
}
