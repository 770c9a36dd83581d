package CVS.orderentry2;

import CVS.r.order.AccountSettings;

import java.util.Objects;

/**
 * The reconnect control of one connection: the account that owns it, its settings and the policy
 * that counts the failed attempts. ConnectTask and ConnectionToggleTask act through it.
 */
class ControlAction {
	final Account account;
	final AccountSettings settings;
	final ReconnectPolicy reconnectPolicy;

	ControlAction(Account account, AccountSettings settings) {
		Objects.requireNonNull(account);
		this.account = account;
		this.settings = settings;
		this.reconnectPolicy = new ReconnectPolicy(account);
	}
}
