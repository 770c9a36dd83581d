package CVS.account.risk.monitor;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.events.NoOpParkCareListener;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDescription;
import CVS.util.ErrorReporter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the one live account-risk list that the risk monitor tables share: the first acquire
 * creates it, the last release drops it.
 */
final class AccountListPool {
	private static LiveAccountList list;
	private static int users;

	private AccountListPool() {
	}

	static synchronized ArmAccountList acquire() {
		if (list == null)
			list = new LiveAccountList();
		users++;
		return list;
	}

	static synchronized void release(ArmAccountList source) {
		if (source == null || source != list || users == 0)
			return;
		if (--users == 0) {
			list.release();
			list = null;
		}
	}

	/**
	 * One AccountRiskData row for each active account of the order-entry books, kept in step with
	 * the account list and status events.
	 */
	static final class LiveAccountList extends LifecycleObject implements ArmAccountList, RiskMonitorModel {
		private final ObjectList rows = new ObjectList();
		private final Map<AccountDescription, AccountRiskData> byAccount = new HashMap<>();
		private final ObjectList listeners = new ObjectList(1);
		private final NoOpParkCareListener apiListener;

		LiveAccountList() {
			apiListener = new NoOpParkCareListener() {
				@Override
				public void fireAccountListChanged(TradingMode type) {
					sync();
				}

				@Override
				public void fireAccountStatusUpdated(AccountDescription account, boolean aggregated) {
					changed(account);
				}
			};
			OrderEntryAPI api = OrderEntryAPI.getInstance();
			if (api != null) {
				api.addAccountListener(apiListener);
				api.addStateListener(apiListener);
			}
			sync();
		}

		@Override
		public void release() {
			if (isReleased2())
				return;
			OrderEntryAPI api = OrderEntryAPI.getInstance();
			if (api != null) {
				api.removeAccountListener(apiListener);
				api.removeStateListener(apiListener);
			}
			synchronized (rows) {
				rows.clear();
				byAccount.clear();
			}
			listeners.release();
			super.release();
		}

		@Override
		public int size() {
			return rows.size();
		}

		@Override
		public AccountRiskData getAccount(int index) {
			return (AccountRiskData) rows.get(index);
		}

		@Override
		public void addListener(ArmAccountListener listener) {
			if (listener != null)
				listeners.add(listener);
		}

		@Override
		public void removeListener(ArmAccountListener listener) {
			listeners.removeIdentity(listener);
		}

		/** Adds rows for new active accounts and drops those of accounts gone. */
		void sync() {
			if (isReleased2())
				return;
			try {
				Set<AccountDescription> current = new HashSet<>();
				OrderEntryAPI api = OrderEntryAPI.getInstance();
				if (api != null) {
					for (TradingMode mode : TradingMode.values()) {
						Account book = api.getBookForMode(mode);
						if (book == null)
							continue;
						ObjectListView accounts = book.getAccounts();
						for (int i = 0; i < accounts.size(); ++i) {
							Object o = accounts.get(i);
							if (o instanceof AccountDescription)
								current.add((AccountDescription) o);
						}
					}
				}
				ObjectList added = new ObjectList();
				ObjectList removed = new ObjectList();
				synchronized (rows) {
					for (AccountDescription account : current) {
						if (!byAccount.containsKey(account)) {
							AccountRiskData row = new AccountRiskData(account);
							byAccount.put(account, row);
							rows.add(row);
							added.add(row);
						}
					}
					for (AccountDescription account : new HashSet<>(byAccount.keySet())) {
						if (!current.contains(account)) {
							AccountRiskData row = byAccount.remove(account);
							rows.removeIdentity(row);
							removed.add(row);
						}
					}
				}
				if (removed.size() > 0)
					notify(removed.getView(), 1);
				if (added.size() > 0)
					notify(added.getView(), 0);
			} catch (Throwable e) {
				ErrorReporter.report(e, getClass(), "ARM - account list update");
			}
		}

		private void changed(AccountDescription account) {
			AccountRiskData row;
			synchronized (rows) {
				row = byAccount.get(account);
			}
			if (row == null) {
				sync();
				return;
			}
			ObjectList one = new ObjectList(1);
			one.add(row);
			notify(one.getView(), 2);
		}

		@Override
		public void refresh() {
			notify(null, 3);
		}

		@Override
		public void removeAccounts(ObjectListView accounts) {
			ObjectList removed = new ObjectList();
			synchronized (rows) {
				for (int i = 0; i < accounts.size(); ++i) {
					Object o = accounts.get(i);
					AccountDescription account = o instanceof AccountRiskData ? ((AccountRiskData) o).getAccount()
							: o instanceof AccountDescription ? (AccountDescription) o : null;
					AccountRiskData row = account != null ? byAccount.remove(account) : null;
					if (row != null) {
						rows.removeIdentity(row);
						removed.add(row);
					}
				}
			}
			if (removed.size() > 0)
				notify(removed.getView(), 1);
		}

		/** kind: 0 added, 1 removed, 2 changed, 3 refresh. */
		private void notify(ObjectListView list, int kind) {
			for (int i = 0; i < listeners.size(); ++i) {
				ArmAccountListener l = (ArmAccountListener) listeners.get(i);
				try {
					if (kind == 0)
						l.onAdded(list);
					else if (kind == 1)
						l.onRemoved(list);
					else if (kind == 2)
						l.onChanged(list);
					else
						l.onRefresh();
				} catch (Throwable e) {
					ErrorReporter.report(e, getClass(), "ARM - account list notification");
				}
			}
		}
	}
}
