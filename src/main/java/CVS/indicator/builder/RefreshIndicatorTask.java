package CVS.indicator.builder;

import CVS.util.RunnableTask;

/**
 * Runs the owner's saveDefaultSettings for one data source as a task.
 */
class RefreshIndicatorTask extends RunnableTask {

    final StaticDataSource indicator;
    final IndicatorBuilderPanel owner;

    RefreshIndicatorTask(IndicatorBuilderPanel owner, StaticDataSource indicator) {
        this.indicator = indicator;
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.saveDefaultSettings(indicator);
    }
}
