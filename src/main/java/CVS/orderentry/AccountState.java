/*
 * A plain holder for an account's view, trading mode, loaded flag, timestamp and report action;
 * the constructor only checks the sender is non-null.
 */
package CVS.orderentry;

import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.OrderEntry;
import CVS.order.ReportAction;

import java.util.Objects;

class AccountState
{
	AccountDescription view;
	OrderEntry tradingMode;
	boolean loaded;
	long timestamp;
	ReportAction account;

	AccountState(final OrderEmailSender orderemailsender)
	{
		Objects.requireNonNull(orderemailsender);
	}
}
