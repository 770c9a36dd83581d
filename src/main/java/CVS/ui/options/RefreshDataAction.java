package CVS.ui.options;

import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Task that refreshes the what-if data of the view and schedules a refresh.
 */
class RefreshDataAction extends RunnableTask {

    final OptionsView view;

    RefreshDataAction(OptionsView view) {
        Objects.requireNonNull(view);
        this.view = view;
    }

    @Override
	protected void execute() {
        // The data is refreshed before the refresh is scheduled, so the scheduled refresh sees the
        // new values.
        view.forceGreeksUpdate();
        view.scheduleTablesRefresh();
    }
}
