/*
 * Runnable task that, when executed, has the alert list model fire a rows-updated notification for
 * its fixed start-to-end range.
 */
package CVS.account.risk.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

class ModelRangeTask extends RunnableTask {

	final int start;
	final int end;
	final AlertListModel model;

	ModelRangeTask( AlertListModel model, int start, int end ) {
		super();
		this.start = start;
		this.end = end;
		this.model = Objects.requireNonNull( model );
	}

	@Override
	protected void execute() {
		model.fireRowsUpdated( start, end );
	}
}
