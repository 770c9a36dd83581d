/*
 * Owns at most one BidAskChartPanel for an order ticket and keeps it in step with a MultiLegOrder.
 * updateChart is the entry point. Off the event thread it reposts itself as a ChartUpdateTask. On
 * the event thread it builds a panel through createChart when none is live, then reloads,
 * revalidates and repaints it. setPoint, setPrice and setLayout forward values only while the
 * panel exists and canClose() is false, and disposeChart and release drop it. hasValidOrder is a
 * separate check on the legs of a ticket's order.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.TransparentPanel;
import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.r.order.MultiLegOrder;
import CVS.order.TradeType;
import CVS.orderentry.OrderTicket;
import CVS.order.entry3.OrderEntryUtil;

class BidAskChartManager extends LifecycleObject {

    public BidAskChartManager() {
    }

    @Override
    public void release() {
        disposeChart();
        super.release();
    }

    /**
     * Builds the panel from the spread made by OrderEntryUtil when one is returned, otherwise from
     * the current leg's security. An ENLT trade type also switches it to multiple panes. Any
     * failure is reported rather than thrown, leaving chart as it was.
     */
    void createChart(MultiLegOrder spread, TradeType tradeType, double lastPrice) {
        try {
            if (spread == null)
                return;
            var contract = spread.getCurrentLegSecurity();
            var subject = OrderEntryUtil.createSpreadFromTicket(spread);

            if (subject != null) {
                chart = new BidAskChartPanel(subject, lastPrice);
                if (tradeType == TradeType.ENLT)
                    setLayout(PaneMode.MULTIPLE_PANES);
            } else {
                chart = new BidAskChartPanel(contract, lastPrice);
            }
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "BidAskChartManager - createBidAskChart()");
        }
    }

    /**
     * Destroys the panel only while canClose() is false, but clears the reference in every case so
     * the next update builds a fresh one.
     */
    void disposeChart() {
        if (chart != null && !chart.canClose())
            chart.destroy();

        chart = null;
    }

    void updateChart(MultiLegOrder spread, TradeType tradeType, double lastPrice) {
        try {
            if (spread == null)
                return;

            // the chart is only touched on the event thread
            if (!SwingUtils.isEventThread()) {
                SwingUtils.invokeLater(new ChartUpdateTask(this, spread, tradeType, lastPrice));
                return;
            }

            // A missing panel, or one whose canClose() is true, is replaced before reloading.
            if (chart == null || chart.canClose()) {
                createChart(spread, tradeType, lastPrice);
            }

            // Chosen again on each update: ENLT gets MULTIPLE_PANES and every other trade type
            // gets SINGLE_PANE.
            var paneMode = tradeType == TradeType.ENLT ? PaneMode.MULTIPLE_PANES : PaneMode.SINGLE_PANE;
            chart.reload(spread, lastPrice, paneMode);

            chart.revalidate();
            chart.repaint();

        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "BidAskChartManager - createBidAskChart()");
        }
    }

    void setPoint(int leg, double bid, double ask, double last) {
        if (chart != null && !chart.canClose())
            chart.updateLeg(leg, bid, ask, last);
    }

    void setPrice(double price) {
        if (chart != null && !chart.canClose())
            chart.updateDetails(price);
    }

    public void setLayout(PaneMode paneMode) {
        if (chart != null && !chart.canClose())
            chart.setPaneMode(paneMode);
    }

    TransparentPanel getChart() {
        return chart;
    }

    /**
     * Returns false for a null ticket, session manager or order. Inside the loop it returns false
     * as soon as a leg has a negative quantity or a null security, or the current leg instrument
     * is null. An order with zero legs passes.
     */
    boolean hasValidOrder(OrderTicket ticket) {
        if (ticket == null || ticket.getSessionManager() == null || ticket.getSessionManager().getOrder() == null)
            return false;

        var spread = ticket.getSessionManager().getOrder();
        var legsCount = spread.getLegCount();

        for (int index = 0; index < legsCount; index++)
            if (spread.getLegQuantity(index) < 0 || spread.getLegSecurity(index) == null || spread.getCurrentLegInstrument() == null) {
                return false;
            }

        return true;
    }

    private BidAskChartPanel chart;

}
