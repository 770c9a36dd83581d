/*
 * Applies the margin method chosen in the owner's account panel to the current paper-trading
 * account, or to each account of a selected account group, through the owner's admin client. The
 * editor is disabled while this runs and re-enabled in the finally block, so a failing call still
 * leaves it usable.
 */
package CVS.modules.orderentry.ui.papertrading;

import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry2.AccountDescription;
import CVS.r.order.AccountSettings;
import CVS.r.order.Security;
import CVS.order.TradingMode;
import CVS.util.RunnableTask;

import java.util.Objects;

class OrderSubmitTask extends RunnableTask {

	final ComponentsContingency owner;

	OrderSubmitTask(ComponentsContingency owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void execute() {
		owner.accountPanel.disableEditor();
		try {

		final var account = OrderEntryController.getInstance().getCurrentAccountState();
		final var settings = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER).getAccountSettings();

		// For a group, each member gets its own Security built from the paper book's mode and firm
		// key plus that member's id, and all members receive the same margin method.
		if(account instanceof AccountGroup2 accountGroup) {
			// action was submitted for all accounts in account group
			for(final var acc : (Iterable<AccountDescription>) accountGroup) {
				final var security = new Security(settings.getMode(),
						settings.get(AccountSettings.firmKey),
						acc.getId());
				owner.adminClient.setMethodType(security, owner.accountPanel.getMarginMethod());
			}
		} else {
			final var security = new Security(settings.getMode(),
					settings.get(AccountSettings.firmKey),
					account.getId());
			owner.adminClient.setMethodType(security, owner.accountPanel.getMarginMethod());
		}

		} finally {
			owner.accountPanel.enableEditor();
		}
	}
}
