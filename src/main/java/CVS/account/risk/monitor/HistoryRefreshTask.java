/*
 * Queued task whose execute only asks the risk monitor model to refresh; the model must be
 * non-null.
 */
package CVS.account.risk.monitor;

import CVS.util.RunnableTask;

import java.util.Objects;

class HistoryRefreshTask extends RunnableTask {
	final RiskMonitorModel owner;

    HistoryRefreshTask(final RiskMonitorModel model) 
	{
    	super();
		Objects.requireNonNull(model);
    	this.owner=model;
    }

	@Override
	protected void execute() {
		owner.refresh();
	}
}
