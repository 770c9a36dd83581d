package CVS.chart.details;

import CVS.util.MonitorTask;

/**
 * A task passing the current model and series source to the owner's listener.
 */
class SelectionUpdateAction extends MonitorTask {
    /**
     * Runs on the NewsEventBus; skipped unless model, source and listener are all set.
     */
    final ChartDataBinder owner;

    SelectionUpdateAction(ChartDataBinder owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.notifySeriesChanged();
    }


}
