/*
 * Reacts to order updates by asking the table model's row refresher to update the contract for the
 * quote's underlying, and logs slow updates.
 */
package CVS.quotes.monitor;

import CVS.AppVersion;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;

import CVS.order.event.ExecutionListener;
import CVS.r.order.MessageView;
import CVS.util.EventReporter;
import CVS.util.LogDestination;

import java.util.Objects;

class OrderEntryUpdateListener implements ExecutionListener {
	
	final QuoteTableModel owner;
	
	OrderEntryUpdateListener(QuoteTableModel owner)
	{
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void onOrderUpdate(MessageView msg, CVS.quotes.QuoteModel model) {
		// A null message skips the account filter. Otherwise the update is dropped when there is
		// no current account or the message does not equal that account's descriptor.
		if (msg != null) {
			AccountDescription account = OrderEntryController.getInstance().getCurrentAccountState();
			if (account == null || ! msg.equals(account.getDescriptor()))
				return;
		}
		
		long timeStart = System.currentTimeMillis();

		if (this.owner.rowRefresher != null) {
			this.owner.rowRefresher.updateContract(model.getUnderlying());
		}
		
		long timeEnd = System.currentTimeMillis();
		// Timing is logged only in devel or test builds and only above 100 ms; for example, 150 ms
		// is logged and 100 ms is not.
		if ((timeEnd - timeStart) > 100 && AppVersion.isDevelOrTest()) {
			EventReporter.report("\tdebug: qmquote - update oe took " + (timeEnd-timeStart) + "ms for " + model, getClass(), LogDestination.LOCAL);
		}
	}
}
