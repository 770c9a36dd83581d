package CVS.orderentry5;

import CVS.r.order.MultiLegOrder;
import CVS.util.ErrorReporter;

import java.util.Objects;

/**
 * Redraws the panel's bid/ask chart from the ticket's order. Only the layouts other than side by
 * side show the chart, and only an order that the chart manager accepts is drawn.
 */
class ChartInteraction {

    final OrderEntryPanel owner;

    ChartInteraction(OrderEntryPanel owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    void refresh() {
        try {
            BidAskChartManager chart = owner.chartManager;
            if (!owner.isMultiLegLayout() || chart == null || !chart.hasValidOrder(owner.orderModel)) {
                return;
            }
            MultiLegOrder order = owner.orderModel.getSessionManager().getOrder();
            chart.updateChart(order, owner.orderTypeModel.getSessionType(), owner.getDefaultPrice(order));
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Ticket Entry - refresh the bid/ask chart");
        }
    }
}
