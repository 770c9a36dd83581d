package CVS.q.c.r.b.cache;

import CVS.events.AccountNotifier;
import CVS.order.TradingMode;
import CVS.orderentry2.AccountDescription;

import java.util.Objects;

/**
 * Tells the session pool of each account change that order entry announces.
 */
class SessionRelay implements AccountNotifier {
	final SessionPool owner;

	SessionRelay(SessionPool owner) {
		this.owner = Objects.requireNonNull(owner);
	}

	@Override
	public void notifyAccount(TradingMode mode, AccountDescription account) {
		owner.onAccountChanged(account);
	}
}
