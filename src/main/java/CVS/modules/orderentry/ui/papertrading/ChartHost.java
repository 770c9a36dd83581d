/*
 * Background task behind the "Clone Live Trading Account" command, which copies a live account the
 * user picks into the paper account selected in order entry. The editor's cloneLiveAccount shows
 * the dialogs and fetches the live cache. OrderConverter then turns that cache into a registry
 * under the paper key, and the admin client restores it.
 */
package CVS.modules.orderentry.ui.papertrading;

import CVS.util.RunnableTask;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.order.TradingMode;
import CVS.r.order.AccountSettings;
import CVS.r.order.OrderRegistry;
import CVS.r.order.Security;
import CVS.r.api.OrderConverter;

import java.util.Objects;

class ChartHost extends RunnableTask {
	final ComponentsContingency editor;

	ChartHost(ComponentsContingency editor) {
		Objects.requireNonNull(editor);
		this.editor = editor;
	}

	@Override
	public void execute() {
		// The account panel editor stays disabled for the whole clone, and the finally block turns
		// it back on even when a dialog is cancelled or a call throws.
		this.editor.accountPanel.disableEditor();
		try {

		AccountDescription currentAccount = OrderEntryController.getInstance().getCurrentAccountState();

		// Find the account book
		Account account = OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER);

		AccountSettings settings = account.getAccountSettings();
		Security accountKey = new Security(settings.getMode(), settings.findProperty(AccountSettings.firmKey),
				currentAccount.getId());

		// Build the registry from the cloned live account
		OrderRegistry registry = OrderConverter.loadRegistry(accountKey, this.editor.cloneLiveAccount());

		if (registry != null) {
			this.editor.adminClient.restoreAccount(accountKey, registry);
		}

		} finally {
			this.editor.accountPanel.enableEditor();
		}
	}
}
