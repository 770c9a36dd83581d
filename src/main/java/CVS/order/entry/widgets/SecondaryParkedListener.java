/*
 * Mirrors the park and care selections of a PreviewStocksContent's status bar onto its order.
 * PARKED is added or removed to match the park selection, and a care selection sets MANUAL_ORDER
 * execution.
 */
package CVS.order.entry.widgets;

import CVS.order.ExecutionMode;
import CVS.order.OrderFeature;

import java.util.Objects;

/**
 * 次停放监听器
 */
class SecondaryParkedListener implements CVS.order.session.ParkCareListener {
    final PreviewStocksContent context;

    SecondaryParkedListener(PreviewStocksContent context) {
        this.context = Objects.requireNonNull(context);
    }

    @Override
    public void onSelectionChanged(boolean parked, boolean manual) {
        // Both parameters are overwritten with the status bar's current selections, so the values
        // passed in the event never take effect. The status bar is read even when there is no
        // order.
        parked = context.statusBar.isParkSelected();
        manual = context.statusBar.isCareSelected();

        // With no order nothing changes. Otherwise PARKED follows the parked flag, and a
        // non-manual choice clears the execution mode.
        if (context.order != null) {
            if (parked) {
                context.order.addAccount(OrderFeature.PARKED);
            } else {
                context.order.removeAccount(OrderFeature.PARKED);
            }

            if (manual) {
                context.order.setExecutionMode(ExecutionMode.MANUAL_ORDER);
            } else {
                context.order.setExecutionMode(null);
            }
        }
    }
}
