package CVS.orderentry;

import CVS.dom.connection.FilledOrder;
import CVS.events.NoOpParkCareListener;
import CVS.order.ReportAction;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

/**
 * Hands the fills of the order entry to the email sender, which mails them when the email setting
 * of the trading mode is on.
 */
class OrderListener extends NoOpParkCareListener {

	final OrderEmailSender sender;

	OrderListener(OrderEmailSender sender) {
		this.sender = Objects.requireNonNull(sender);
	}

	@Override
	public void fireFillUpdated(AccountDescription account, FilledOrder fill, ReportAction action, boolean paper) {
		sender.onFill(account, fill, action, paper);
	}
}
