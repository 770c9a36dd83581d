package CVS.account.risk.monitor;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Money;
import CVS.events.NoOpParkCareListener;
import CVS.order.AccountField;
import CVS.order.FeedSource;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry2.Account;
import CVS.orderentry2.AccountDataProvider;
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
							load(row);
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
			load(row);
			ObjectList one = new ObjectList(1);
			one.add(row);
			notify(one.getView(), 2);
		}

		/** Takes the row's values from its account's status, as the order entry keeps it. */
		private void load(AccountRiskData row) {
			OrderEntryAPI api = OrderEntryAPI.getInstance();
			AccountDataProvider status = api == null ? null : api.getAccountSettings(row.getAccount(),
					row.getAccount().getProvider() == FeedSource.PTS ? TradingMode.PAPER : TradingMode.LIVE);
			if (status == null || status.isEmpty())
				return;
			row.setCurrency(status.getCurrency());
			load(status, AccountField.CURRENT_INITIAL_MARGIN, row.getInitialMargin());
			load(status, AccountField.CURRENT_INITIAL_MARGIN_INCL_ORDERS, row.getInitialMarginInclOrders());
			load(status, AccountField.CURRENT_MAINTENANCE_MARGIN, row.getMaintenanceMargin());
			load(status, AccountField.CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS, row.getMaintenanceMarginInclOrders());
			load(status, AccountField.LONG_OPTION_VALUE, row.getLongOptionValue());
			load(status, AccountField.SHORT_OPTION_VALUE, row.getShortOptionValue());
			load(status, AccountField.NET_OPTION_VALUE, row.getNetOptionValue());
			load(status, AccountField.LONG_OPTION_PREMIUM, row.getLongOptionPremium());
			load(status, AccountField.SHORT_OPTION_PREMIUM, row.getShortOptionPremium());
			load(status, AccountField.NET_OPTION_PREMIUM, row.getNetOptionPremium());
			load(status, AccountField.SOD_ENDING_BALANCE, row.getStartOfDayAccountBalance());
			load(status, AccountField.SOD_TOTAL_OPEN_TRADE_EQUITY, row.getStartOfDayTotalOpenTradeEquity());
			load(status, AccountField.INTRADAY_COMMISSIONS_APPLIED, row.getIntradayCommissionsApplied());
			load(status, AccountField.INTRADAY_FEES_APPLIED, row.getIntradayFeesApplied());
			load(status, AccountField.NET_CASH_OPERATIONS, row.getIntradayCashInOut());
			load(status, AccountField.GROSS_FUTURES_PROFIT_LOSS, row.getGrossFuturesProfitLoss());
			load(status, AccountField.MTM_ENDING_BALANCE, row.getCurrentAccountBalance());
			load(status, AccountField.MTM_TOTAL_OPEN_TRADE_EQUITY, row.getOpenTradeEquity());
			load(status, AccountField.MTM_TOTAL_ACCOUNT_EQUITY, row.getTotalAccountEquity());
			load(status, AccountField.MTM_ENDING_BALANCE, row.getMTMEndingAccountBalance());
			load(status, AccountField.MTM_TOTAL_ACCOUNT_EQUITY, row.getMTMTotalAccountEquity());
			load(status, AccountField.MTM_TOTAL_OPEN_TRADE_EQUITY, row.getMTMTotalOpenTradeEquity());
			load(status, AccountField.SECURITIES_ON_DEPOSIT, row.getSecuritiesOnDeposit());
			load(status, AccountField.NET_LIQUIDATION_VALUE, row.getNetLiquidationValue());
			load(status, AccountField.PURCHASING_POWER, row.getPurchasingPower());
			load(status, AccountField.MARGIN_CREDIT, row.getMarginCredit());
			load(status, AccountField.SOD_NET_LIQUIDATION, row.getStartOfDayNetLiquidation());
			load(status, AccountField.INITIAL_MARGIN_NOMINAL, row.getInitialMarginNominal());
			load(status, AccountField.MAINTENANCE_MARGIN_NOMINAL, row.getMaintenanceMarginNominal());
			load(status, AccountField.MARGIN_CALL_VALUE, row.getMarginCallValue());
			load(status, AccountField.EQUITIES_MARKET_VALUE, row.getEquitiesMarketValue());
			load(status, AccountField.EQUITIES_PURCHASE, row.getEquitiesPurchase());
			load(status, AccountField.EQUITIES_SALE, row.getEquitiesSale());
			load(status, AccountField.EQUITIES_PURCHASE_SALE, row.getEquitiesPurchaseSale());
			load(status, AccountField.SOD_INITIAL_MARGIN, row.getStartOfDayInitialMargin());
			load(status, AccountField.SOD_MAINTENANCE_MARGIN, row.getStartOfDayMaintenanceMargin());
			load(status, AccountField.POTENTIAL_OPTION_PREMIUM_PURCHASE, row.getPotentialOptionPremiumPurchase());
			load(status, AccountField.POTENTIAL_EQUITY_PURCHASE, row.getPotentialEquityPurchase());
			load(status, AccountField.EQUITIES_PURCHASING_POWER, row.getEquitiesPurchasingPower());
			load(status, AccountField.PENDING_CASH, row.getPendingCash());
		}

		/** One value: the status's amount of the field, or no value where the status has none. */
		private void load(AccountDataProvider status, AccountField field, MonetaryValue value) {
			Money amount = status.getTotalAmount(field, false);
			if (amount != null)
				value.set(amount.getCurrency(), amount.getAmount());
			else
				value.clear();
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
