package CVS.chart.details;

import CVS.chart.PriceBar;
import CVS.util.MonitorTask;

/**
 * A task passing hidden data to the owner's listener.
 */
class HideDataAction extends MonitorTask {
    /**
     * Runs on the NewsEventBus; the owner drops the data if released meanwhile.
     */
    final ChartDataBinder owner;
    private PriceBar data;

    public HideDataAction(ChartDataBinder owner, PriceBar data) {
        super();
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void execute() {
        owner.notifyDataHidden(data);
    }


}
