package CVS.contra.orders;

import CVS.orderentry2.AccountDescription;
import CVS.util.RunnableTask;

/**
 * Shows, on the event thread, the message that an account does not support EFP orders.
 */
class ChartHost extends RunnableTask {
	final ContraOrderActions owner;
	private final AccountDescription account;

	ChartHost(ContraOrderActions owner, AccountDescription account) {
		this.owner = owner;
		this.account = account;
	}

	@Override
	public void execute() {
		owner.showEfpUnsupportedMessage(account);
	}
}
