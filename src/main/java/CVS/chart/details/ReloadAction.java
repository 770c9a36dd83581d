package CVS.chart.details;

import CVS.util.MonitorTask;

/**
 * A task telling the owner's listener about a reload.
 */
class ReloadAction extends MonitorTask {
    /**
     * Runs on the NewsEventBus; ignored once the owner is released.
     */
    final ChartDataBinder owner;

    ReloadAction(ChartDataBinder owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void execute() {
        owner.notifyReloaded();
    }
}
