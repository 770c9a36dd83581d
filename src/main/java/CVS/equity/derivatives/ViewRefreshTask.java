/*
 * Queued task that applies the current filters to the selected tab, then saves every tab's
 * excluded sets to the settings.
 */
package CVS.equity.derivatives;

import CVS.util.MonitorTask;

import java.util.Objects;

class ViewRefreshTask extends MonitorTask {

    final ViewPanel view;

    ViewRefreshTask(ViewPanel panel) {
        super();
        Objects.requireNonNull(panel);
        view = panel;
    }

    @Override
    protected void execute() {
        view.applyFilter();
        view.pushTabState();
    }
}
