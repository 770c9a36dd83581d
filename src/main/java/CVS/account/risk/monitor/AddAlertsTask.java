package CVS.account.risk.monitor;

import CVS.collections.ObjectListView;
import CVS.util.RunnableTask;

import java.util.Objects;

/**
 * Hands alerts to the history dialog on the event thread.
 */
class AddAlertsTask extends RunnableTask {

	final AlertHistoryDialog dialog;
	final ObjectListView list;

	AddAlertsTask( AlertHistoryDialog dialog, ObjectListView list ) {
		super();
		this.dialog = Objects.requireNonNull( dialog );
		this.list = list;
	}

	@Override
	protected void execute() {
		dialog.showAlert( list );
	}
}
