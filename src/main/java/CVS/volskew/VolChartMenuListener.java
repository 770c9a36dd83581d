/*
 * Passes the action command of a popup menu item to the owning chart's onAction, which opens the
 * user volatility dialog for the matching command.
 */
package CVS.volskew;

import CVS.ComponentsV2.listener.ActionListenerAdapter;

import java.awt.event.ActionEvent;
import java.util.Objects;

/**
 * Forwards popup menu commands to the chart.
 */
class VolChartMenuListener extends ActionListenerAdapter {
    
    final VolChart owner;

    VolChartMenuListener(final VolChart owner) {
        super();
        this.owner = Objects.requireNonNull(owner);
    }

    @Override
    public void handleAction(ActionEvent e) {
        owner.onAction(e.getActionCommand());
    }
}
