/*
 * Background task that wipes every regular account in the paper trading book, and the editor
 * starts it for the "Clear All Paper Trading Accounts" command once the user confirms. For each
 * account it builds a key from the book's mode, the firm property and the account id. It then
 * drops that account's contingencies and has the editor's admin client clear the account data.
 */
package CVS.modules.orderentry.ui.papertrading;

import CVS.util.RunnableTask;
import CVS.orderentry.AccountType;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.ContingenciesManager;
import CVS.order.TradingMode;
import CVS.r.order.AccountSettings;
import CVS.r.order.Security;

import java.util.Objects;

class CfdItem extends RunnableTask {
	final ComponentsContingency editor;

	CfdItem(ComponentsContingency editor) {
		Objects.requireNonNull(editor);
		this.editor = editor;
	}

	@Override
	public void execute() {
		Account paperAccount = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);

		ContingenciesManager contingencies = paperAccount.getContingenciesManager();
		AccountSettings settings = paperAccount.getAccountSettings();

		// Clear every regular paper trading account
		for (AccountDescription account : (Iterable<AccountDescription>) paperAccount.getAccountsManager()
				.getAccountsOfTypes(settings, AccountType.REGULAR)) {
			Security accountKey = new Security(settings.getMode(), settings.findProperty(AccountSettings.firmKey),
					account.getId());
			contingencies.removeContingenciesForAccount(accountKey, "Clear paper trading account");
			this.editor.adminClient.clearAccount(accountKey);
		}
	}
}
