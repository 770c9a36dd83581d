package CVS.chart.details;

import CVS.chart.PriceBar;
import CVS.util.MonitorTask;

/**
 * A task passing shown data to the owner's listener.
 */
class ShowDataAction extends MonitorTask {
    /**
     * Runs on the NewsEventBus; the owner drops the data if released meanwhile.
     */
    final ChartDataBinder owner;
    private PriceBar data;

    public ShowDataAction(ChartDataBinder owner, PriceBar data) {
        super();
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void execute() {
        owner.notifyDataShown(data);
    }


}
