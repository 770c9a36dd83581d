package CVS.quotes;

import CVS.util.RunnableTask;

/**
 * Runs after the provider wizard succeeded: each of the owner's three tables reloads its provider
 * and redraws, so the new provider's sources are offered.
 */
class TradingType
    extends RunnableTask
{
    TradingType(OpenWizardTask onmodel)
    {
        super();

        this.task = onmodel;
    }

    @Override
    public void execute()
    {
        task.model.resetTable(task.model.owner.contractView, task.model.owner.contractTable);
        task.model.resetTable(task.model.owner.dataSetView, task.model.owner.dataSetTable);
        task.model.resetTable(task.model.owner.exchangeView, task.model.owner.exchangeTable);
    }
    final OpenWizardTask task;
}
