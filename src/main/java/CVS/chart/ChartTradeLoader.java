/*
 * Runs as a waiting thread that fills a trade list owned by the caller with market data fetched
 * from the chart itself. doWork reads the chart's first bar and converts it to a start time. It
 * then asks the chart controller for data from that time and appends it. release drops both
 * references, so any later run of doWork returns without doing anything.
 */
package CVS.chart;

import CVS.ComponentsV2.state.WaitingThread;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;

import java.awt.Component;

class ChartTradeLoader extends WaitingThread {

    private AbstractChart chart;
    private ObjectList trades;

    public ChartTradeLoader(Component parent, AbstractChart chart, ObjectList trades) {

        super(parent, Messages.getMessage("Charts", "id_tbt_stl_message"));

        this.chart = chart;
        this.trades = trades;
    }

    @Override
    public void release() {
        if (isReleased()) {
            return;
        }

        chart = null;
        trades = null;

        super.release();
    }

    @Override
    public void doWork() {
        // Fields are copied to locals so a concurrent release cannot null them partway through the
        // run.
        ObjectList trades = this.trades;
        if (trades == null) {
            return;
        }
        AbstractChart chart = this.chart;
        if (!(chart instanceof AbstractChartController)) {
            return;
        }

        PriceBar lastBar = chart.getBars().first();
        if (lastBar == null) {
            return;
        }

        long startTm = chart.toBarTime(lastBar.openInterest - 1L, lastBar.status);
        ObjectList data = ((AbstractChartController) chart).loadMarketData(startTm);

        trades.addAll(data.getView());
        data.release();
    }

}
