/*
 * Worker thread that opens the quote symbols subscriptions dialog over the application's active
 * window; the owner model is only null-checked.
 */
package CVS.quotes.monitor;

import CVS.CVSApplication;
import CVS.workspace.SubscriptionsDialog;

import java.util.Objects;

class QuoteSymbolsAction extends CVS.util.WorkerThread {
	
	QuoteSymbolsAction(QuoteTableModel owner, String name)
	{
		super(name);
		Objects.requireNonNull(owner);
	}

	@Override
	public void doWork() {
		(new SubscriptionsDialog("quote symbols", true, false)).show(CVSApplication.getInstance().getActiveWindow2(), true);
	}
}
