/*
 * Runnable that calls the view's table refresh, so refreshTable can repost itself onto the event
 * thread.
 */
package CVS.rfq;

import CVS.util.RunnableTask;

class RfqRefresher extends RunnableTask {
	final RfqView2 view;

	RfqRefresher(RfqView2 view) {
		this.view = view;
	}

	@Override
	protected void execute() {
		view.refreshTable();
	}

}
