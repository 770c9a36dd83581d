package CVS.indicator.builder;

import CVS.util.RunnableTask;

/**
 * Runs the owner's saveDefaultSettings for one set of editor colors as a task.
 */
class RefreshIndicatorTask extends RunnableTask {

    final EditorColorSettings indicator;
    final IndicatorBuilderPanel owner;

    RefreshIndicatorTask(IndicatorBuilderPanel owner, EditorColorSettings indicator) {
        this.indicator = indicator;
        this.owner = owner;
    }

    @Override
    protected void execute() {
        owner.saveDefaultSettings(indicator);
    }
}
