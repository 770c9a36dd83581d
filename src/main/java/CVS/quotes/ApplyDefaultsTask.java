/*
 * Runs after the defaults wizard succeeds: for the owner panel's contract, data-set and exchange
 * view and table pairs, it reloads the provider and clears cells whose source is no longer
 * offered.
 */
package CVS.quotes;

import CVS.util.RunnableTask;

class ApplyDefaultsTask
    extends RunnableTask
{
    /**
     * Creates a new ApplyDefaultsTask object.
     */
    ApplyDefaultsTask(OpenDefaultsWizardTask onmodel)
    {
        super();

        this.task = onmodel;
    }

    @Override
    public void execute()
    {
        task.model.pruneCells(task.model.owner.contractView, task.model.owner.contractTable);
        task.model.pruneCells(task.model.owner.dataSetView, task.model.owner.dataSetTable);
        task.model.pruneCells(task.model.owner.exchangeView, task.model.owner.exchangeTable);
    }
    final OpenDefaultsWizardTask task;
}
