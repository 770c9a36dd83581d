/*
 * Runs the removal of a batch of accounts from the risk monitor model as a queued task. execute
 * hands a view of the list to the model and reports any failure, with the settings as context. It
 * then releases the list.
 */
package CVS.account.risk.monitor;

import CVS.collections.ObjectList;
import CVS.r.order.AccountSettings;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;

import java.util.Objects;

class AccountsRemovedTask extends RunnableTask {
	final ObjectList removedAccounts;
	final AccountSettings settings;
	final RiskMonitorModel owner;

    AccountsRemovedTask(final RiskMonitorModel model, 
		final ObjectList removedAccounts, final AccountSettings settings) 
	{
    	super();
		this.removedAccounts=removedAccounts;
		this.settings=settings;
		Objects.requireNonNull(model);
    	this.owner=model;
    }

	@Override
	protected void execute() 
	{
		try {
			owner.removeAccounts(removedAccounts.getView());
		} catch (final Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM.QORTableData._accountsRemoved for "+settings);
		}
		// The release sits outside the try, so the list is freed even when removal throws.
		removedAccounts.release();
	}
	
}
