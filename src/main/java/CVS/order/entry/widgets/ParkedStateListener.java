package CVS.order.entry.widgets;

import CVS.order.ExecutionMode;
import CVS.order.OrderFeature;

import java.util.Objects;

/**
 * 停放状态监听器
 */
class ParkedStateListener implements CVS.order.session.ParkCareListener {
    final PreviewEQTContent context;

    ParkedStateListener(PreviewEQTContent context) {
        this.context = Objects.requireNonNull(context);
    }

    @Override
    public void onSelectionChanged(boolean parked, boolean manual) {
        // The flags passed in are replaced by the status bar's current state.
        parked = context.statusBar.isParkSelected();
        manual = context.statusBar.isCareSelected();

        // With no order nothing changes. Otherwise PARKED follows the parked flag, and a
        // non-manual choice sets the execution mode to null.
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
