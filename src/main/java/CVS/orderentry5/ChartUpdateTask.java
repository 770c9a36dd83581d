/*
 * Monitor task carrying one deferred chart refresh. It captures the spread, trade type and last
 * price, and when executed passes them back to BidAskChartManager.updateChart. The manager posts
 * it through SwingUtils.invokeLater whenever updateChart is called off the event thread.
 */
package CVS.orderentry5;

import CVS.util.MonitorTask;
import CVS.r.order.MultiLegOrder;
import CVS.order.TradeType;

import java.util.Objects;

class ChartUpdateTask extends MonitorTask {

    ChartUpdateTask(BidAskChartManager owner, MultiLegOrder spread, TradeType tradeType, double lastPrice) {
        super();
        this.spread = spread;
        this.tradeType = tradeType;
        this.lastPrice = lastPrice;
        this.manager = Objects.requireNonNull(owner);
    }

    @Override
    protected void execute() {
        manager.updateChart(spread, tradeType, lastPrice);
    }

    final MultiLegOrder spread;

    final TradeType tradeType;

    final double lastPrice;

    final BidAskChartManager manager;

}
