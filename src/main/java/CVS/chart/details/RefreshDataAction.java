package CVS.chart.details;

import CVS.chart.PriceBar;
import CVS.util.MonitorTask;

/**
 * A task passing refreshed data to the owner's listener.
 */
class RefreshDataAction extends MonitorTask {
    /**
     * Runs on the NewsEventBus; the owner ignores the refresh once it is released.
     */
    final ChartDataBinder owner;
    private PriceBar data;

    public RefreshDataAction(ChartDataBinder owner, PriceBar data) {
        super();
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void execute() {
        owner.notifyDataRefreshed(data);
    }


}
