/*
 * Background task for the "Clear Paper Trading Account" command, run after the user confirms. It
 * wipes only the account selected in order entry: each member if that account is a group,
 * otherwise the single account. Each clear builds a key from the paper book's mode, the firm
 * property and the account id. It then removes that account's contingencies and has the admin
 * client clear its data, the same steps the clear-all task takes for each account.
 */
package CVS.modules.orderentry.ui.papertrading;

import CVS.util.RunnableTask;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.orderentry2.ContingenciesManager;
import CVS.order.TradingMode;
import CVS.r.order.AccountSettings;
import CVS.r.order.Security;

import java.util.Objects;

class OffsetContingency extends RunnableTask {
	final ComponentsContingency editor;

	OffsetContingency(ComponentsContingency editor) {
		Objects.requireNonNull(editor);
		this.editor = editor;
	}

	@Override
	public void execute() {
		AccountDescription currentAccount = OrderEntryController.getInstance().getCurrentAccountState();

		// Find the account book
		Account paperAccount = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);

		ContingenciesManager contingencies = paperAccount.getContingenciesManager();
		AccountSettings settings = paperAccount.getAccountSettings();

		// Group members are resolved here, so clearing a group clears each member account in turn.
		if (currentAccount instanceof AccountGroup2) {
			for (AccountDescription member : (Iterable<AccountDescription>) (AccountGroup2) currentAccount) {
				Security accountKey = new Security(settings.getMode(),
						settings.findProperty(AccountSettings.firmKey), member.getId());

				contingencies.removeContingenciesForAccount(accountKey, "Clear paper trading account");
				this.editor.adminClient.clearAccount(accountKey);
			}
		} else {
			Security accountKey = new Security(settings.getMode(),
					settings.findProperty(AccountSettings.firmKey), currentAccount.getId());

			contingencies.removeContingenciesForAccount(accountKey, "Clear paper trading account");
			this.editor.adminClient.clearAccount(accountKey);
		}
	}
}
