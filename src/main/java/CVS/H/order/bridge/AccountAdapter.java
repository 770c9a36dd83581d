/*
 * Exposes an AccountDescription through the bridge's IAccount interface. After release drops the
 * wrapped account, accountId, firmId and provider return null and toString falls back to the
 * default.
 */
package CVS.H.order.bridge;

import CVS.LifecycleObject;
import CVS.order.FeedSource;
import CVS.orderentry2.AccountDescription;

import qst.trading.bridge.EProvider;
import qst.trading.bridge.IAccount;

public class AccountAdapter extends LifecycleObject implements IAccount {
	private AccountDescription account;

	public AccountAdapter(AccountDescription account) {
		this.account = account;
	}

	@Override
	public void release() {
		if(isReleased2()) return;

		this.account = null;

		super.release();
	}

	@Override
	public String toString() {
		// The field is read once into a local so the null check and the use see the same value.
		AccountDescription a = this.account;
		if(a != null) {
			return a.toString();
		}
		return super.toString();
	}

	public AccountDescription getAccount() {
		return account;
	}

	@Override
	public String accountId() {
		return account == null ? null : account.getId();
	}

	@Override
	public String firmId() {
		return account == null ? null : account.getFirmCode();
	}

	@Override
	public EProvider provider() {
		FeedSource source = account == null ? null : account.getProvider();
		// Only PTS and QOR have bridge equivalents; any other source, or no account, yields null.
		if(source == FeedSource.PTS) {
			return EProvider.PTS;

		} else
		if(source == FeedSource.QOR) {
			return EProvider.QOR;
		}
		return null;
	}

}
