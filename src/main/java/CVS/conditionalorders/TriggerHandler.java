package CVS.conditionalorders;

import CVS.chart.PriceBar;
import CVS.chartmonitor.ContingencyField;
import CVS.chartmonitor.FileUtils;

import java.util.Objects;

/**
 * Registered with the chart monitor for each enabled conditional order; hands every met condition
 * to the manager.
 */
class TriggerHandler implements ContingencyField {
    final ConditionalOrdersManager manager;

    TriggerHandler(ConditionalOrdersManager manager) {
        this.manager = Objects.requireNonNull(manager);
    }

    @Override
    public void onTriggered(FileUtils condition, PriceBar pointContext, String explanation) {
        manager.onEventTriggered(condition, pointContext, explanation);
    }
}
