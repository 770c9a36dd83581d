/*
 * Keeps a per-account status container of margins, equity, option values, excess funds and
 * purchasing power, built from broker balances in the trading mode's account cache and filled in
 * client-side where the feed has no value. The listeners created in the constructor, the rate
 * listener (update()), subscribe and refreshAccount all reach scheduleUpdate, which queues an
 * AccountUpdateRequest on the throttled timer task, and only for accounts whose subscribe count is
 * above zero. The computation runs in updateAccount under a per-account KeyedSemaphore, stores the
 * result in statusByAccount and fires an account status event. appendAccountInfo runs the same
 * computation with a StringBuffer that records every value and formula, and release undoes each
 * registration the constructor made.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntrySettings;
import CVS.dom.connection.AccountBalance;
import CVS.dom.connection.AccountStatusCache;
import CVS.dom.connection.ContingentOrderInfo;
import CVS.dom.connection.OrderCache;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.order.AccountField;
import CVS.order.FeedSource;
import CVS.order.ServerEventType;
import CVS.order.Side;
import CVS.order.event.OrderEvent;
import CVS.r.order.AccountSettings;
import CVS.r.order.AdapterFeatures;
import CVS.r.order.CashBalance;
import CVS.r.order.MessageView;
import CVS.r.api.OrderService;
import CVS.dom.connection.TradingSession;
import CVS.r.order.Security;

import java.util.Enumeration;
import CVS.contract.CurrencyCode;
import CVS.contract.Money;
import CVS.quotes.ServiceLocator;
import CVS.quotes.Updatable;
import CVS.util.ErrorReporter;
import CVS.util.KeyedSemaphore;
import CVS.util.TimerRegistry;

/**
 * Maintains current account status information (margins, overall pnl, and excess).
 */
public class AccountStatusManager extends LifecycleObject implements Updatable {

  // Default currency conversions are to USD
  static final Money DEFAULT_CURRENCY = new Money(CurrencyCode.USD);

  /** HashMap keys: AccountDescription, values: AccountStatus */
  NullSafeHashtable statusByAccount;
  /** Position engine of the trading mode. */
  private PositionLedgerEngine accountsManager;
  /** The trading system mode from which this account manager runs */
  AccountManagerView tradingMode;
  
  /**
   * Built on the position ledger; it supplies the client-side values (start-of-day open trade
   * equity, option values, balance, unrealized pnl, stock and reference values, fill counts) used
   * whenever the feed value is NaN or recomputation is chosen, and it is released in release().
   */
  AccountBalanceCalculator valueCalculator;

  /** Keeping track of the number of times an account is used. */
  private NullSafeHashtable accountUseCounts;
  
  /** Timer task that runs the queued account updates. */
  ThrottledAccountStatus updateTask;

  /** Notification listener for account information changes. */
  QuoteUpdateListener orderListener;
  /** Notification listener for local account information changes. */
  private ReferenceUpdateListener accountListener;
  /** Notification listener for subscriptions changes. */
  private SubscriptionEventListener tradingModeListener;
  /** Listener registered with the accounts manager. */
  private DepthTickListener accountStatusListener;
  /** Listener registered with the order entry settings. */
  private CommissionObserver accountsListener; 
  /** Semaphore used to control pending account updates. */
  private KeyedSemaphore pendingUpdates;

  /** 
   * Constructor for the account manager.
   */
  public AccountStatusManager(AccountManagerView tradingMode) {
    super();
    this.tradingMode = tradingMode;
    statusByAccount = new NullSafeHashtable();
    accountUseCounts = new NullSafeHashtable();
    accountsListener = new CommissionObserver(this);
    // The ledger is read first because the calculator, the observer registration and the
    // per-account engine lookups below all depend on it.
    accountsManager = tradingMode.getPositionLedger();

    valueCalculator = new AccountBalanceCalculator(accountsManager);
    pendingUpdates = new KeyedSemaphore();

    this.accountListener = new ReferenceUpdateListener(this);
    this.orderListener = new QuoteUpdateListener(this);
    this.tradingModeListener = new SubscriptionEventListener(this);
    this.accountStatusListener = new DepthTickListener(this);

    // Ledger changes reach this manager through accountListener; the matching removeObserver is in
    // release().
    accountsManager.addObserver(accountListener);

    //register to listen to broker feeds
    ObjectListView accounts = tradingMode.getAccounts();
    // Only accounts already listed when this constructor runs get orderListener on their contract
    // engines; null entries and accounts without engines are skipped.
    for (int i = 0; i < accounts.size(); i++) {
      AccountDescription account = (AccountDescription) accounts.get(i);
      if (account != null) {
        // current positions
        ContractProfitEngine[] engines = accountsManager.getContractEngines(account);
        if (engines != null) {
          for (int j = 0; j < engines.length; j++) {
            engines[j].addListener(orderListener);
          }
        }
      }
    }

    // The same listener object is registered for both general and account events, and release
    // removes both registrations in the same pair.
    tradingMode.addListener(tradingModeListener);
    tradingMode.addAccountListener(tradingModeListener);

    // A missing accounts manager is reported rather than thrown, so construction still completes,
    // but accountStatusListener is then never registered.
    if (tradingMode.getAccountsManager() == null) {
      ErrorReporter.report(new Exception("AccountsManager is null when creating the AccountStatusManager for tradingMode: " + tradingMode.getTradingMode()), getClass());
    } else {
      tradingMode.getAccountsManager().addListener(accountStatusListener);
    }

    OrderEntrySettings.getInstance().addListener(accountsListener); 
    // Registering this object as a rate listener means rate changes arrive in update(), which
    // reschedules every account that already has a cached status.
    ServiceLocator.getInstance().getPerpetualsAPI().addRateListener(this);

    // updateTask is assigned only here, after all registrations; scheduleUpdate dereferences it,
    // so no listener callback may reach scheduleUpdate before this line runs.
    updateTask = new ThrottledAccountStatus(this);
    // The task is scheduled in the "OE" timer group with 1000 as both its first delay and its
    // period, so queued requests are drained on that cadence rather than one by one as events
    // arrive.
    TimerRegistry.getInstance().getGroup("OE").schedule(updateTask, 1000, 1000);
  }

  @Override
  public void release() {
    // The released check makes a second release call a no-op, so listeners are never removed
    // twice.
    if (isReleased2()) return;
    // Cancelling the task first stops queued updates from running while the listeners and caches
    // below are torn down.
    updateTask.cancelSafely();
    ServiceLocator.getInstance().getPerpetualsAPI().removeRateListener(this);
    OrderEntrySettings.getInstance().removeListener(accountsListener);
    accountsManager.removeObserver(accountListener);

    //unregister broker feed listeners
    ObjectListView accounts = tradingMode.getAccounts();
    // Mirrors the constructor loop, but it reads the account list as it is now, so engines are
    // detached only for accounts still listed.
    for (int i = 0; i < accounts.size(); i++) {
      AccountDescription account = (AccountDescription) accounts.get(i);
      if (account != null) {
        // current positions
        ContractProfitEngine[] engines = accountsManager.getContractEngines(account);
        if (engines != null) {
          for (int j = 0; j < engines.length; j++) {
            engines[j].removeListener(orderListener);
          }
        }
      }
    }

    tradingMode.removeListener(tradingModeListener);
    tradingMode.removeAccountListener(tradingModeListener);

    // The accounts manager is fetched again and null-checked because the constructor may have
    // skipped this registration when it was null.
    AccountsManager tmp = tradingMode.getAccountsManager();
    if (tmp != null) tmp.removeListener(accountStatusListener);

    // Cleared only after every removal that needs tradingMode has run.
    tradingMode = null;

    pendingUpdates.release();
    valueCalculator.release();

    // After clearing, getStatus returns null for every account.
    statusByAccount.clear();
    super.release();
  }

  //------------------------------------------------------------------------------------------

  private double convertAmount(MessageView descriptor, Money original, CurrencyCode targetCurrency) {
    // A missing amount becomes NaN, so absent feed values flow into the NaN checks that trigger
    // client-side fallbacks; a matching currency returns the amount unchanged, e.g. a USD 500
    // converted to USD gives 500 without calling CurrencyConverter.
    if (original == null) {
      return Double.NaN;
    } else if (original.getCurrency() != targetCurrency) {
      return CurrencyConverter.convertAmount(descriptor, original.getCurrency(), original.getAmount(), targetCurrency);
    } else {
      return original.getAmount();
    }
  }

  /**
   * Gets the SOD ending balance for the specified provider and account.
   * 
   * @param provider
   *          The provider to check for SOD balances.
   * @param account
   *          The account to check for SOD balances.
   * @return The SOD ending balance for the specified provider and account.
   */
  private double getSodEndingBalance(FeedSource provider, AccountDescription account, CurrencyCode targetCurrency) {
    // Each missing layer (account cache entry, status cache, ready balance) yields NaN, and that
    // NaN becomes the base value passed to computeAccountBalance for MTM_ENDING_BALANCE.
    OrderCache orders = tradingMode.getAccountCache().fetchAccount(account, true, false);
    if (orders == null) return Double.NaN;

    AccountStatusCache accountStatusCache = orders.getAccountStatus();
    if (accountStatusCache == null) return Double.NaN;

    AccountBalance accountStatus = accountStatusCache.isReady();
    if (accountStatus == null) return Double.NaN;

    return convertAmount(account.getDescriptor(), accountStatus.getValue(provider, AccountField.SOD_ENDING_BALANCE), targetCurrency);
  }

  //----------------------------------------------------------------------------------------------------------

  void scheduleUpdate(AccountDescription account) {
    // Requests for accounts with no subscriber are dropped here, so refreshAccount, onAccountEvent
    // and updateAllAccounts never trigger work for unsubscribed accounts.
    if (isReleased2()) return;
    if (!isSubscribed(account)) {
      return;
    }
    updateTask.queueStatus(new AccountUpdateRequest(this, account));
  }

  /**
   * Implementation for actually updating the accounts.
   */
  private void updateAccount(AccountDescription account, StringBuffer sb) {
    // This check runs before the null check; a null account fails instanceof and is then rejected
    // on the next line.
    if (account instanceof ContingentOrderInfo) return;

    if (isReleased2() || account == null) return;

    boolean sentUpdateNotice = false;
    // only 1 update per account at any time
    pendingUpdates.acquire(account);
    try {
      // a subscribed account's orders and balances are fetched once, when not yet cached
      tradingMode.getAccountCache().load(account);
      final OrderCache cache = tradingMode.getAccountCache().fetchAccount(account, true, false);

      // both cache and accountStatusCache can be null
      final AccountStatusCache accountStatusCache = (cache != null ? cache.getAccountStatus() : null);
      final AccountBalance accountStatus = (accountStatusCache != null ? accountStatusCache.isReady() : null);

      // The result currency defaults to USD and is replaced by the currency the balance reports
      // through getListener(); every converted amount below targets this currency.
      CurrencyCode balanceCurrency = DEFAULT_CURRENCY.getCurrency();
      if (accountStatus != null && accountStatus.getListener() != null) {
        balanceCurrency = accountStatus.getListener();
      }

      // An existing container is reused and only its currency is adjusted, so values the feed does
      // not resend stay in it across updates.
      ContingencyContainer status = (ContingencyContainer) statusByAccount.get(account);
      if (status == null) {
        //just create it if it doesnt exist AND is available
        AccountsManager tmp = tradingMode.getAccountsManager();
        // A new container is created only when no accounts manager exists or it reports the
        // account available; otherwise the key is released here because this return skips the
        // release after the catch block, and nothing is stored or fired.
        if (tmp != null && !tmp.isAvailable(account)) {
          pendingUpdates.releaseKey(account);
          return;
        }
        // The new container is not put into statusByAccount until the OAK branch or the end of the
        // computation stores it.
        status = new ContingencyContainer(account.getProvider(), balanceCurrency);
      } else if (status.getCurrency() != balanceCurrency) {
        status.setCurrency(balanceCurrency);
      }

      // Used only to format amounts in the trace; it stays as DEFAULT_CURRENCY unless the balance
      // currency differs from USD.
      Money currentBalanceCurrency = DEFAULT_CURRENCY;

      //if it has not been changed then keep the default
      if (balanceCurrency != null && balanceCurrency != DEFAULT_CURRENCY.getCurrency()) {
        currentBalanceCurrency = new Money(balanceCurrency);
      }

      if (sb != null) {
        sb.append("DEFAULT_CURRENCY = ").append(currentBalanceCurrency.getCurrency()).append(" \n");
      }

      // isDirty means the stored container is empty while the feed has values; isUnipopulated
      // means the container has no contingencies and the feed has only empty fields; both are
      // false when there is no balance.
      boolean isDirty = (accountStatus == null ? false : status.isEmpty() && !accountStatus.isEmpty());
      boolean isUnipopulated = accountStatus == null ? false : (!status.hasContingencies() && accountStatus.isAllEmpty());
      // Values are recomputed when the feed has at least one value, in the two states above, or
      // whenever a trace buffer is passed, which is why appendAccountInfo always produces the full
      // breakdown.
      if (cache != null && accountStatus != null && (!accountStatus.isAllEmpty() || isDirty || isUnipopulated || sb != null)) {
        // OAK accounts skip every client-side calculation: the feed values are copied in, stored,
        // and an event fires only when one of the session's listed balance fields differs from the
        // stored value.
        if (account.getProvider() == FeedSource.OAK) {
          // OAK: take over the values and notify only when one of the balance fields changed
          AdapterFeatures features = OrderEntryAPI.getInstance().getBookState(account.getSettings()).getFeatures();
          boolean jieding = false;
          for (AccountField key : (Iterable<AccountField>) features.getAccountBalanceFields()) {
            double v = convertAmount(account.getDescriptor(), accountStatus.getValue(FeedSource.OAK, key), balanceCurrency);
            double old = status.getValue(FeedSource.OAK, key);
            // The comparison uses converted feed values against stored ones; because NaN never
            // equals itself, a field that is NaN both before and after still counts as changed and
            // causes an event.
            if (old != v) {
              jieding = true;
              break;
            }
          }
          status.update(accountStatus);
          statusByAccount.put(account, status);
          // The key is released before firing, and this return skips both the shared release and
          // the shared notification at the end of the method.
          pendingUpdates.releaseKey(account);
          if (jieding) {
            tradingMode.getEventSink().fireAccountStatusUpdated(account, tradingMode.getTradingMode());
          }
          return;
        }

        // Copies the feed values into the container before the per-provider loop, so the
        // status.getValue reads below see fresh feed values plus any values kept from earlier
        // computations.
        status.update(accountStatus);

        FeedSource[] providers = FeedSource.values();
        for (int i = 0; i < providers.length; i++) {
          FeedSource provider = providers[i];

          // Only providers the balance carries are computed; the others keep whatever the
          // container already holds.
          if (!accountStatus.containsProvider(provider)) continue;

          MessageView descr = account.getDescriptor();
          double currentInitialMargin = convertAmount(descr, accountStatus.getValue(provider, AccountField.CURRENT_INITIAL_MARGIN), balanceCurrency);
          double currentMaintenanceMargin = convertAmount(descr, accountStatus.getValue(provider, AccountField.CURRENT_MAINTENANCE_MARGIN), balanceCurrency);
          double currentInitialMarginInclOrders = convertAmount(descr, accountStatus.getValue(provider, AccountField.CURRENT_INITIAL_MARGIN_INCL_ORDERS), balanceCurrency);
          double unfilledInitialMargin = convertAmount(descr, accountStatus.getValue(provider, AccountField.UNFILLED_INITIAL_MARGIN), balanceCurrency);
          // When the feed has no unfilled initial margin, the current initial margin including
          // orders is used instead; the maintenance margin on the next lines falls back the same
          // way.
          if (Double.isNaN(unfilledInitialMargin)) {
            unfilledInitialMargin = convertAmount(descr, accountStatus.getValue(provider, AccountField.CURRENT_INITIAL_MARGIN_INCL_ORDERS), balanceCurrency);
          }
          double unfilledMaintenanceMargin = convertAmount(descr, accountStatus.getValue(provider, AccountField.UNFILLED_MAINTENANCE_MARGIN), balanceCurrency);
          if (Double.isNaN(unfilledMaintenanceMargin)) {
            unfilledMaintenanceMargin = convertAmount(descr, accountStatus.getValue(provider, AccountField.CURRENT_MAINTENANCE_MARGIN_INCL_ORDERS), balanceCurrency);
          }
          double sodEndingBalance = convertAmount(descr, accountStatus.getValue(provider, AccountField.SOD_ENDING_BALANCE), balanceCurrency);
          double marginCredit = status.getValue(provider, AccountField.MARGIN_CREDIT);
          // A missing margin credit counts as zero so it cannot turn the QOR excess-funds sum into
          // NaN.
          if (Double.isNaN(marginCredit)) marginCredit = 0d;

          double mtmEndingBalance, sodOte, longOptionValue, netOptionValue, shortOptionValue, excessFunds;
          double mtmTotalOpenTradeEquity, mtmTotalAccountEquity, netLiquidationValue, equitiesMarketValue;
          double helper;
          String helperError;

          if (sb != null) {
            sb.append("CURRENT_INITIAL_MARGIN = ").append(currentBalanceCurrency.format(currentInitialMargin)).append("\n");
            sb.append("CURRENT_MAINTENANCE_MARGIN = ").append(currentBalanceCurrency.format(currentMaintenanceMargin)).append("\n");
            sb.append("UNFILLED_INITIAL_MARGIN = ").append(currentBalanceCurrency.format(unfilledInitialMargin)).append("\n");
            sb.append("UNFILLED_MAINTENANCE_MARGIN = ").append(currentBalanceCurrency.format(unfilledMaintenanceMargin)).append("\n");
            sb.append("SOD_ENDING_BALANCE = ").append(currentBalanceCurrency.format(sodEndingBalance)).append("\n");
            if (AccountBalanceCalculator.usesIntradayCommissions(provider)) {
              double commissions = status.getValue(provider, AccountField.INTRADAY_COMMISSIONS_APPLIED);
              double fees = status.getValue(provider, AccountField.INTRADAY_FEES_APPLIED);
              double netCashOperations = status.getValue(provider, AccountField.NET_CASH_OPERATIONS);
              sb.append("INTRADAY_COMMISSION_APPLIED = ").append(currentBalanceCurrency.format(commissions)).append("\n");
              sb.append("INTRADAY_FEES_APPLIED = ").append(currentBalanceCurrency.format(fees)).append("\n");
              sb.append("NET_CASH_OPERATIONS = ").append(currentBalanceCurrency.format(netCashOperations)).append("\n");
              sb.append("MARGIN_CREDIT = ").append(currentBalanceCurrency.format(marginCredit)).append("\n");
            }
          }

          // Each block below follows one pattern: take the stored value, recompute it client-side
          // when it is NaN or OrderEntryAPI.isValueSupported returns true for the field and
          // provider, mark it for the " [client-side]" trace suffix, and keep any AccountException
          // message as that field's error.
          helperError = null;
          //SOD_TOTAL_OPEN_TRADE_EQUITY
          sodOte = convertAmount(descr, accountStatus.getValue(provider, AccountField.SOD_TOTAL_OPEN_TRADE_EQUITY), balanceCurrency);
          boolean sodOteVC = false;
          try {
            // Only an AccountException is turned into a field error here; any other Throwable from
            // computeSodOte is reported by the outer catch, leaving sodOte NaN and not marked as
            // client-side.
            if (Double.isNaN(sodOte)) {
              try {
                helper = valueCalculator.computeSodOte(provider, account, balanceCurrency, sb);
              } catch (AccountException e) {
                helperError = e.getMessage();
                helper = Double.NaN;
              }
              sodOte = helper;
              sodOteVC = true;
            }
          } catch (Throwable e) {
            ErrorReporter.report(e, getClass());
          }
          double sodTotalAccountEquity = convertAmount(descr, accountStatus.getValue(provider, AccountField.SOD_TOTAL_ACCOUNT_EQUITY), balanceCurrency);
          double securitiesOnDeposit = convertAmount(descr, accountStatus.getValue(provider, AccountField.SECURITIES_ON_DEPOSIT), balanceCurrency);
          // The start-of-day open trade equity and its error are stored at once; most other
          // derived values are written together after EXCESS_FUNDS.
          status.setValue(provider, AccountField.SOD_TOTAL_OPEN_TRADE_EQUITY, sodOte);
          status.setError(provider, AccountField.SOD_TOTAL_OPEN_TRADE_EQUITY, helperError);

          String suffix = " [client-side]";
          if (sb != null) {
            sb.append("SOD_TOTAL_OPEN_TRADE_EQUITY = ").append(currentBalanceCurrency.format(sodOte)).append(sodOteVC ? suffix : "");
            if (helperError != null) {
              sb.append(" error: ").append(helperError);
            }
            sb.append("\n");

            sb.append("SOD_TOTAL_ACCOUNT_EQUITY = ").append(currentBalanceCurrency.format(sodTotalAccountEquity)).append("\n");
            sb.append("SECURITIES_ON_DEPOSIT = ").append(currentBalanceCurrency.format(securitiesOnDeposit)).append("\n");
          }

          //LONG_OPTION_VALUE
          String longOptionValueError = null;
          boolean longOptionValueVC = false;
          helper = status.getValue(provider, AccountField.LONG_OPTION_VALUE);
          longOptionValue = helper;
          // Any failure of the buy-side option valuation leaves NaN with an error message, so one
          // bad contract does not stop the remaining fields from being computed.
          if (Double.isNaN(helper) || OrderEntryAPI.isValueSupported(AccountField.LONG_OPTION_VALUE, provider)) {
            try {
              helper = valueCalculator.computeOptionValue(provider, account, Side.BUY, balanceCurrency, sb);
            } catch (AccountException e) {
              longOptionValueError = e.getMessage();
              helper = Double.NaN;
            } catch (Throwable e) {
              longOptionValueError = "Long option value could not be computed.";
              helper = Double.NaN;
            }
            longOptionValue = helper;
            longOptionValueVC = true;
          }
          if (sb != null) {
            sb.append("LONG_OPTION_VALUE = ").append(currentBalanceCurrency.format(longOptionValue)).append(longOptionValueVC ? suffix : "");
            if (longOptionValueError != null) {
              sb.append(" error: ").append(longOptionValueError);
            }
            sb.append("\n");
          }

          //SHORT_OPTION_VALUE
          String shortOptionValueError = null;
          boolean shortOptionValueVC = false;
          helper = status.getValue(provider, AccountField.SHORT_OPTION_VALUE);
          shortOptionValue = helper;
          // The short value is kept here as computed; the PTS/QOR sign flip happens only when it
          // is stored, after NET_OPTION_VALUE has used the unflipped number.
          if (Double.isNaN(helper) || OrderEntryAPI.isValueSupported(AccountField.SHORT_OPTION_VALUE, provider)) {
            try {
              helper = valueCalculator.computeOptionValue(provider, account, Side.SELL, balanceCurrency, sb);
            } catch (AccountException e) {
              shortOptionValueError = e.getMessage();
              helper = Double.NaN;
            } catch (Throwable e) {
              shortOptionValueError = "Short option value could not be computed.";
              helper = Double.NaN;
            }
            shortOptionValue = helper;
            shortOptionValueVC = true;
          }
          if (sb != null) {
            sb.append("SHORT_OPTION_VALUE = ").append(currentBalanceCurrency.format(shortOptionValue)).append(shortOptionValueVC ? suffix : "");
            if (shortOptionValueError != null) {
              sb.append(" error: ").append(shortOptionValueError);
            }
            sb.append("\n");
          }

          //NET_OPTION_VALUE
          boolean netOptionValueVC = false;
          helper = status.getValue(provider, AccountField.NET_OPTION_VALUE);
          netOptionValue = helper;
          if (Double.isNaN(helper) || OrderEntryAPI.isValueSupported(AccountField.NET_OPTION_VALUE, provider)) {
            // NET_OPTION_VALUE is long minus short, e.g. 800 - 300 = 500; NaN in either side makes
            // the result NaN.
            helper = longOptionValue - shortOptionValue;
            netOptionValue = helper;
            if (sb != null) {
              sb.append("\n\t").append("NET_OPTION_VALUE = LONG_OPTION_VALUE - SHORT_OPTION_VALUE").append("\n\t").append(currentBalanceCurrency.format(helper)).append(" = ")
                  .append(currentBalanceCurrency.format(longOptionValue)).append(" - ").append(currentBalanceCurrency.format(shortOptionValue)).append("\n");
            }
            netOptionValueVC = true;
          }
          if (sb != null) {
            sb.append("NET_OPTION_VALUE = ").append(currentBalanceCurrency.format(netOptionValue)).append(netOptionValueVC ? suffix : "").append("\n");
          }

          //MTM_ENDING_BALANCE
          boolean mtmEndingBalanceVC = false;
          helper = status.getValue(provider, AccountField.MTM_ENDING_BALANCE);
          mtmEndingBalance = helper;
          if (Double.isNaN(helper) || OrderEntryAPI.isValueSupported(AccountField.MTM_ENDING_BALANCE, provider)) {
        	// The base is the cache's start-of-day ending balance (NaN when missing); this call
        	// and computeUnrealizedPnl below are not wrapped in their own try, so an exception
        	// from them ends the loop for all later providers, skips the final put and suppresses
        	// the event.
        	double basevalue = getSodEndingBalance(provider, account, balanceCurrency);
        	helper = valueCalculator.computeAccountBalance(provider, account, basevalue, status, sb);
            mtmEndingBalance = helper;
            mtmEndingBalanceVC = true;
          }
          if (sb != null) {
            sb.append("MTM_ENDING_BALANCE = ").append(currentBalanceCurrency.format(mtmEndingBalance)).append(mtmEndingBalanceVC ? suffix : "").append("\n");
            if (AccountBalanceCalculator.usesIntradayCommissions(provider)) {
              double netOptionPremium = status.getValue(provider, AccountField.NET_OPTION_PREMIUM);
              sb.append("\nNET_OPTION_PREMIUM = SHORT_OPTION_PREMIUM (Sold Fills of Options) - LONG_OPTION_PREMIUM (Bought Fills of Options) = ")
                  .append(currentBalanceCurrency.format(netOptionPremium)).append(" ").append(suffix).append("\n");
            }
          }

          //MTM_TOTAL_OPEN_TRADE_EQUITY
          boolean mtmTotalOpenTradeEquityVC = false;
          helper = status.getValue(provider, AccountField.MTM_TOTAL_OPEN_TRADE_EQUITY);
          mtmTotalOpenTradeEquity = helper;
          if (Double.isNaN(helper) || OrderEntryAPI.isValueSupported(AccountField.MTM_TOTAL_OPEN_TRADE_EQUITY, provider)) {
            helper = valueCalculator.computeUnrealizedPnl(provider, account, balanceCurrency, sb);
            mtmTotalOpenTradeEquity = helper;
            mtmTotalOpenTradeEquityVC = true;
          }
          if (sb != null) {
            sb.append("MTM_TOTAL_OPEN_TRADE_EQUITY = ").append(currentBalanceCurrency.format(mtmTotalOpenTradeEquity)).append(mtmTotalOpenTradeEquityVC ? suffix : "").append("\n");
          }

          //EQUITIES_MARKET_VALUE
          boolean equitiesMarketValueVC = false;
          helperError = null;
          helper = status.getValue(provider, AccountField.EQUITIES_MARKET_VALUE);
          equitiesMarketValue = helper;
          // Equities market value is written to the container right away, with its error, unlike
          // most other fields here.
          if (Double.isNaN(helper) || OrderEntryAPI.isValueSupported(AccountField.EQUITIES_MARKET_VALUE, provider)) {
            try {
              helper = valueCalculator.computeStockValue(provider, account, balanceCurrency, sb);
            } catch (AccountException e) {
              helperError = e.getMessage();
              helper = Double.NaN;
            } catch (Throwable e) {
              helperError = "Equities Market Value could not be computed.";
              helper = Double.NaN;
            }
            equitiesMarketValue = helper;
            equitiesMarketValueVC = true;

            status.setValue(provider, AccountField.EQUITIES_MARKET_VALUE, equitiesMarketValue);
            status.setError(provider, AccountField.EQUITIES_MARKET_VALUE, helperError);
          }
          if (sb != null) {
            sb.append("EQUITIES_MARKET_VALUE = ").append(currentBalanceCurrency.format(equitiesMarketValue)).append(equitiesMarketValueVC ? suffix : "");
            if (helperError != null) {
              sb.append(" error: ").append(helperError);
            }
            sb.append("\n");
          }

          //MTM_TOTAL_ACCOUNT_EQUITY
          boolean mtmTotalAccountEquityVC = false;
          helper = status.getValue(provider, AccountField.MTM_TOTAL_ACCOUNT_EQUITY);
          mtmTotalAccountEquity = helper;
          if (Double.isNaN(helper) || OrderEntryAPI.isValueSupported(AccountField.MTM_TOTAL_ACCOUNT_EQUITY, provider)) {
            // MTM_TOTAL_ACCOUNT_EQUITY = ending balance + open trade equity, plus equities market
            // value for providers with intraday commissions, e.g. 10,000 + 500 + 2,000 = 12,500; a
            // NaN equities value is left out rather than spreading.
            helper = mtmEndingBalance + mtmTotalOpenTradeEquity;
            if (AccountBalanceCalculator.usesIntradayCommissions(provider) && !Double.isNaN(equitiesMarketValue)) {
              helper += equitiesMarketValue;
            }
            mtmTotalAccountEquity = helper;
            mtmTotalAccountEquityVC = true;

            if (sb != null) {
              sb.append("\n\t");

              if (AccountBalanceCalculator.usesIntradayCommissions(provider)) {
                sb.append("MTM_TOTAL_ACCOUNT_EQUITY = MTM_ENDING_BALANCE + MTM_TOTAL_OPEN_TRADE_EQUITY + EQUITIES_MARKET_VALUE");
              } else {
                sb.append("MTM_TOTAL_ACCOUNT_EQUITY = MTM_ENDING_BALANCE + MTM_TOTAL_OPEN_TRADE_EQUITY");
              }
              sb.append("\n\t").append(currentBalanceCurrency.format(helper)).append(" = ").append(currentBalanceCurrency.format(mtmEndingBalance)).append(" + ")
                  .append(currentBalanceCurrency.format(mtmTotalOpenTradeEquity));
              if (AccountBalanceCalculator.usesIntradayCommissions(provider)) {
                sb.append(" + ").append(currentBalanceCurrency.format(equitiesMarketValue));
              }
              sb.append("\n");
            }
          }
          if (sb != null) {
            sb.append("MTM_TOTAL_ACCOUNT_EQUITY = ").append(currentBalanceCurrency.format(mtmTotalAccountEquity)).append(mtmTotalAccountEquityVC ? suffix : "").append("\n");
          }

          //NET_LIQUIDATION_VALUE = MTM_TOTAL_ACCOUNT_EQUITY + NET_OPTION_VALUE + SECURITIES_ON_DEPOSIT
          boolean netLiquidationValueVC = false;
          helper = status.getValue(provider, AccountField.NET_LIQUIDATION_VALUE);
          netLiquidationValue = helper;
          if (Double.isNaN(helper) || OrderEntryAPI.isValueSupported(AccountField.NET_LIQUIDATION_VALUE, provider)) {
            // NaN option values and securities on deposit are skipped while a NaN account equity
            // carries through, e.g. 12,500 + (-300) + NaN gives 12,200.
            helper = mtmTotalAccountEquity;
            if (!Double.isNaN(netOptionValue)) {
              helper += netOptionValue;
            }
            if (!Double.isNaN(securitiesOnDeposit)) {
              helper += securitiesOnDeposit;
            }
            netLiquidationValue = helper;
            netLiquidationValueVC = true;

            if (sb != null) {
              sb.append("\n\t");
              sb.append("NET_LIQUIDATION_VALUE = MTM_TOTAL_ACCOUNT_EQUITY + NET_OPTION_VALUE + SECURITIES_ON_DEPOSIT");
              sb.append("\n\t").append(currentBalanceCurrency.format(helper)).append(" = ").append(currentBalanceCurrency.format(mtmTotalAccountEquity)).append(" + ")
                  .append(currentBalanceCurrency.format(netOptionValue)).append(" + ").append(currentBalanceCurrency.format(securitiesOnDeposit)).append("\n");
            }
          }
          if (sb != null) {
            sb.append("NET_LIQUIDATION_VALUE = ").append(currentBalanceCurrency.format(netLiquidationValue)).append(netLiquidationValueVC ? suffix : "").append("\n");
          }

          //EXCESS_FUNDS
          boolean excessFundsVC = false;
          helper = status.getValue(provider, AccountField.EXCESS_FUNDS);

          excessFunds = helper;
          if (Double.isNaN(helper) || OrderEntryAPI.isValueSupported(AccountField.EXCESS_FUNDS, provider)) {
            // QOR alone uses the long formula with potential purchases and a haircut; every other
            // provider takes NET_LIQUIDATION_VALUE - CURRENT_INITIAL_MARGIN.
            if (provider == FeedSource.QOR) {
              helper = status.getValue(provider, AccountField.POTENTIAL_OPTION_PREMIUM_PURCHASE);
              double potentialOptionPurchase = helper;
              helperError = null;
              boolean potentialOptionPurchaseVC = false;
              if (Double.isNaN(helper) || OrderEntryAPI.isValueSupported(AccountField.POTENTIAL_OPTION_PREMIUM_PURCHASE, provider)) {
                try {
                  helper = valueCalculator.computeOptionReferenceValue(provider, account, balanceCurrency, sb);
                } catch (AccountException e) {
                  helperError = e.getMessage();
                  helper = Double.NaN;
                } catch (Throwable e) {
                  helperError = "Potential Option Premium Purchase could not be computed.";
                  helper = Double.NaN;
                }
                potentialOptionPurchase = helper;
                potentialOptionPurchaseVC = true;
                status.setValue(provider, AccountField.POTENTIAL_OPTION_PREMIUM_PURCHASE, potentialOptionPurchase);
                status.setError(provider, AccountField.POTENTIAL_OPTION_PREMIUM_PURCHASE, helperError);
              }
              if (sb != null) {
                sb.append("POTENTIAL_OPTION_PREMIUM_PURCHASE = ").append(currentBalanceCurrency.format(potentialOptionPurchase)).append(potentialOptionPurchaseVC ? suffix : "");
                if (helperError != null) {
                  sb.append(" error: ").append(helperError);
                }
                sb.append("\n");
              }
              helper = status.getValue(provider, AccountField.POTENTIAL_EQUITY_PURCHASE);
              double potentialEquityPurchase = helper;
              helperError = null;
              boolean potentialEquityPurchaseVC = false;
              //POTENTIAL_EQUITY_PURCHASE
              if (Double.isNaN(helper) || OrderEntryAPI.isValueSupported(AccountField.POTENTIAL_EQUITY_PURCHASE, provider)) {
                try {
                  helper = valueCalculator.computeStockReferenceValue(provider, account, balanceCurrency, sb);
                } catch (AccountException e) {
                  helperError = e.getMessage();
                  helper = Double.NaN;
                } catch (Throwable e) {
                  helperError = "Potential Equity Purchase could not be computed.";
                  helper = Double.NaN;
                }
                potentialEquityPurchase = helper;
                potentialEquityPurchaseVC = true;
                status.setValue(provider, AccountField.POTENTIAL_EQUITY_PURCHASE, potentialEquityPurchase);
                status.setError(provider, AccountField.POTENTIAL_EQUITY_PURCHASE, helperError);
              }
              if (sb != null) {
                sb.append("POTENTIAL_EQUITY_PURCHASE = ").append(currentBalanceCurrency.format(potentialEquityPurchase)).append(potentialEquityPurchaseVC ? suffix : "");
                if (helperError != null) {
                  sb.append(" error: ").append(helperError);
                }
                sb.append("\n");
              }

              double haircutValue = 0;
              try {
                // The haircut is an integer percentage of equities market value, e.g. 25% of 2,000
                // = 500; a non-positive percentage or a NaN market value stores 0, and a null
                // percentage stores no HAIRCUT_VALUE at all.
                Integer haircutPercentage = status.getIntValue(provider, AccountField.EQUITY_HAIRCUT_PCT, true);
                if (haircutPercentage != null) {
                  int hp = haircutPercentage;
                  if (!Double.isNaN(equitiesMarketValue) && hp > 0) {
                    haircutValue = hp * equitiesMarketValue / 100d;
                  }
                  status.setValue(provider, AccountField.HAIRCUT_VALUE, haircutValue);
                  if (sb != null) {
                    sb.append("\n\t").append("HAIRCUT = ").append(hp).append("% * EQUITIES_MARKET_VALUE = ").append(haircutValue).append("\n");
                  }
                }
              } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "AccountStatusManager._update() - compute haircut");
              }
              // Worked case: 12,200 + 0 - 4,000 - 300 - 1,000 - 500 = 6,400; a NaN potential
              // purchase or initial margin makes EXCESS_FUNDS NaN.
              helper = netLiquidationValue + marginCredit - currentInitialMarginInclOrders - potentialOptionPurchase - potentialEquityPurchase - haircutValue;
              excessFunds = helper;
              excessFundsVC = true;
              if (sb != null) {
                sb.append("\n\t").append(
                    "EXCESS_FUNDS = NET_LIQUIDATION_VALUE + MARGIN_CREDIT - INITIAL_MARGIN_INCL_ORDERS - POTENTIAL_OPTION_PREMIUM_PURCHASE - POTENTIAL_EQUITY_PURCHASE - HAIRCUT").append(
                    "\n\t").append(currentBalanceCurrency.format(helper)).append(" = ").append(currentBalanceCurrency.format(netLiquidationValue)).append(" + ").append(
                    currentBalanceCurrency.format(marginCredit)).append(" - ").append(currentBalanceCurrency.format(currentInitialMarginInclOrders)).append(" - ").append(
                    currentBalanceCurrency.format(potentialOptionPurchase)).append(" - ").append(currentBalanceCurrency.format(potentialEquityPurchase)).append(" - ").append(
                    currentBalanceCurrency.format(haircutValue)).append("\n");
              }

              double purchasingPowerEquities = 0;
              // Purchasing power is the smaller of excess funds and ending balance minus potential
              // equity purchase, e.g. min(6,400, 10,000 - 1,000) = 6,400, and NaN if any input is
              // NaN.
              if (Double.isNaN(excessFunds) || Double.isNaN(mtmEndingBalance) || Double.isNaN(potentialEquityPurchase)) {
                purchasingPowerEquities = Double.NaN;
              } else {
                purchasingPowerEquities = Math.min(excessFunds, mtmEndingBalance - potentialEquityPurchase);
              }
              status.setValue(provider, AccountField.EQUITIES_PURCHASING_POWER, purchasingPowerEquities);
              if (sb != null) {
                sb.append("\n\t").append("EQUITIES_PURCHASING_POWER = MIN(EXCESS_FUNDS, MTM_ENDING_BALANCE - POTENTIAL_EQUITY_PURCHASE)").append("\n\t")
                    .append(currentBalanceCurrency.format(purchasingPowerEquities)).append(" = MIN(").append(currentBalanceCurrency.format(excessFunds)).append(", ")
                    .append(currentBalanceCurrency.format(mtmEndingBalance)).append(" - ").append(currentBalanceCurrency.format(potentialEquityPurchase)).append(")").append("\n");
              }

            } else {
              // Example: 12,200 - 3,000 = 9,200; the flat current initial margin is used here, not
              // the one including orders.
              excessFunds = netLiquidationValue - currentInitialMargin;
              excessFundsVC = true;
              if (sb != null) {
                sb.append("\n\t").append("EXCESS_FUNDS = NET_LIQUIDATION_VALUE - CURRENT_INITIAL_MARGIN").append("\n\t").append(currentBalanceCurrency.format(excessFunds)).append(
                    " = ").append(currentBalanceCurrency.format(netLiquidationValue)).append(" - ").append(currentBalanceCurrency.format(currentInitialMargin)).append("\n");
              }
            }
          }
          if (sb != null) {
            sb.append("EXCESS_FUNDS = ").append(currentBalanceCurrency.format(excessFunds)).append(excessFundsVC ? suffix : "").append("\n");
          }

          //now update the values
          status.setValue(provider, AccountField.LONG_OPTION_VALUE, longOptionValue);
          status.setError(provider, AccountField.LONG_OPTION_VALUE, longOptionValueError);

          //negative
          if ((FeedSource.PTS == provider || FeedSource.QOR == provider) && shortOptionValue >= 0) {
            status.setValue(provider, AccountField.SHORT_OPTION_VALUE, -1 * shortOptionValue);
            status.setError(provider, AccountField.SHORT_OPTION_VALUE, shortOptionValueError);
          } else {
            status.setValue(provider, AccountField.SHORT_OPTION_VALUE, shortOptionValue);
            status.setError(provider, AccountField.SHORT_OPTION_VALUE, shortOptionValueError);
          }

          String errorString = null;
          // Net option value carries the long-side error when there is one, otherwise the
          // short-side error.
          if (longOptionValueError != null) {
            errorString = longOptionValueError;
          } else if (shortOptionValueError != null) {
            errorString = shortOptionValueError;
          }
          status.setValue(provider, AccountField.NET_OPTION_VALUE, netOptionValue);
          status.setError(provider, AccountField.NET_OPTION_VALUE, errorString);

          status.setValue(provider, AccountField.MTM_ENDING_BALANCE, mtmEndingBalance);
          status.setValue(provider, AccountField.MTM_TOTAL_OPEN_TRADE_EQUITY, mtmTotalOpenTradeEquity);
          status.setValue(provider, AccountField.MTM_TOTAL_ACCOUNT_EQUITY, mtmTotalAccountEquity);
          status.setValue(provider, AccountField.NET_LIQUIDATION_VALUE, netLiquidationValue);
          status.setValue(provider, AccountField.EXCESS_FUNDS, excessFunds);

          // For PTS and QOR, purchasing power is simply the excess funds just computed.
          if (provider == FeedSource.PTS || provider == FeedSource.QOR) {
            status.setValue(provider, AccountField.PURCHASING_POWER, excessFunds);
          }

          // Fills are counted client-side only when the account's session does not list
          // NO_OF_FILLS among its balance fields.
          if (countsFills(account)) {
            int noOfFills = valueCalculator.countFills(provider, account, sb);
            status.setIntValue(provider, AccountField.NO_OF_FILLS, noOfFills);
          }
        }
      } else if ((accountStatus == null || accountStatus.isEmpty())) {
        status.clearAll();
      }

      // Putting the same container again is harmless when it was reused; the flag lets the
      // notification below fire only when no exception interrupted the computation.
      statusByAccount.put(account, status);
      sentUpdateNotice = true;
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "Account Status Manager - update");
    }
    // The key is released before listeners are told, so they run with the account's key free; a
    // listener failure is reported and does not escape.
    pendingUpdates.releaseKey(account);
    if (sentUpdateNotice) {
      try {
        tradingMode.getEventSink().fireAccountStatusUpdated(account, tradingMode.getTradingMode());
      } catch (Throwable e) {
        ErrorReporter.report(e, getClass(), "Account Status Manager - notify listeners");
      }
    }

  }

  /**
   * Returns the cached account status information for a particular account.
   * @param account account for which stats are desired.
   * @return contains current stats on the account.
   */
  public AccountDataProvider getStatus(AccountDescription account) {
    // Returns null for an account that was never computed, was skipped as unavailable, or was
    // cleared by release.
    return (AccountDataProvider) statusByAccount.get(account);
  }

  /**
   * Updates the stored status of the account and tells the listeners (run by the queued
   * AccountUpdateRequest).
   */
  void updateAccount(AccountDescription account) {
    updateAccount(account, null);
  }

  /**
   * Dropping the cached entry makes the next update's load fetch the account again; the refresh
   * still happens only if the account has a subscriber.
   */
  public void refreshAccount(AccountDescription account) {
    if (account == null) return; //nothing to do here

    tradingMode.getAccountCache().removeAccount(account);
    scheduleUpdate(account);
  }

  /**
   * Runs the full computation at once on the caller's thread; besides filling the buffer it also
   * updates the stored status and fires the status event.
   */
  public void appendAccountInfo(StringBuffer appendTo, AccountDescription account) {
    appendTo.append("---------[Account Information]---------" + "\n\n");

    updateAccount(account, appendTo);
  }

  public void onAccountEvent(AccountSettings settings, OrderEvent update) {
    if (update == null) return;
    try {
      // Events of any other type are ignored.
      if (update.getType() == ServerEventType.ACCOUNT_BALANCE_UPDATED) {
        AccountStatusCache accountStatusCache = null;
        if (update.getPayload() instanceof AccountStatusCache)
          accountStatusCache = ((AccountStatusCache) update.getPayload());
        if (update.getPayload() instanceof CashBalance) {
          accountStatusCache = toStatusCache((CashBalance) update.getPayload());
        }

        // A payload that is neither a status cache nor a CashBalance leaves accountStatusCache
        // null; the exception from this call is then caught and reported, and nothing is applied.
        AccountDescription account = accountStatusCache.count();
        // The new balance goes into the account cache first, so the queued update reads it when it
        // runs.
        tradingMode.getAccountCache().applyUpdate(accountStatusCache);
        scheduleUpdate(account);
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass());
    }
  }

  /**
   * Whether the client counts the account's fills: its session does not report them among the
   * balance fields.
   */
  private static boolean countsFills(AccountDescription account) {
    // True when the API, session, feature set or field list is missing, or when the list does not
    // contain NO_OF_FILLS.
    OrderEntryAPI api = OrderEntryAPI.getInstance();
    TradingSession session = (api != null) ? api.getBookState(account.getSettings()) : null;
    ObjectListView fields = (session != null && session.getFeatures() != null) ? session.getFeatures().getAccountBalanceFields() : null;
    return fields == null || fields.indexOfEqual(AccountField.NO_OF_FILLS) < 0;
  }

  /**
   * The account status of a cash balance that a session reported.
   */
  private static AccountStatusCache toStatusCache(CashBalance balance) {
    Security key = balance.getAccount();
    // The feed source is read from the balance's account key; with no key the status is built with
    // a null provider and no account key.
    FeedSource provider = (key != null) ? key.getAccount() : null;
    AccountStatusCache status = new AccountStatusCache(provider);
    if (key != null) {
      status.setAccountKey(key);
    }
    // An absent or unrecognised currency code falls back to USD.
    CurrencyCode currency = (balance.getCurrency() != null) ? CurrencyCode.findByCode(balance.getCurrency().getCurrencyCode()) : null;
    if (currency == null) {
      currency = DEFAULT_CURRENCY.getCurrency();
    }
    status.isReady().setListener(currency);
    // Each amount key becomes a Money in that currency under the provider, e.g. an EUR balance
    // with an initial margin of 1,000 stores Money(EUR, 1000).
    for (Enumeration keys = balance.getAmountKeys(); keys.hasMoreElements(); ) {
      AccountField field = (AccountField) keys.nextElement();
      status.isReady().setValue(provider, field, new Money(currency, balance.getAmount(field)));
    }
    return status;
  }

  /* Keeps track of how many subscribers use a particular account */
  private Object lock = new Object();
  private AccountDescription lastAccount = null;

  /**
   * Counts are per subscriber, e.g. two subscribe calls give 2, and each call schedules an update
   * outside the lock.
   */
  public void subscribe(AccountDescription account) {
    synchronized (lock) {
      Integer tmp = (Integer) accountUseCounts.get(account);
      if (tmp == null) tmp = 0;
      accountUseCounts.put(account, ++tmp);
      this.lastAccount = account;
    }
    scheduleUpdate(account);
  }

  /**
   * Unknown accounts are ignored and the entry is removed when the count reaches zero; the cached
   * status and lastAccount are left as they are.
   */
  public void unsubscribe(AccountDescription account) {
    synchronized (lock) {
      Integer tmp = (Integer) accountUseCounts.get(account);
      if (tmp == null) return;
      if (--tmp <= 0)
        accountUseCounts.remove(account);
      else
        accountUseCounts.put(account, tmp);
    }
  }

  /**
   * Because entries are removed at zero, being present in the map means a count of at least one.
   */
  public boolean isSubscribed(AccountDescription account) {
    synchronized (lock) {
      if (account == null) {
        return false;
      } else {
        return accountUseCounts.containsKey(account);
      }
    }
  }

  public AccountDescription getLastAccount() {
    synchronized (lock) {
      return this.lastAccount;
    }
  }

  /**
   * Schedules an update for every account that has a cached status.
   */
  final void updateAllAccounts() {
    // Keys are copied while holding the table's monitor and scheduled after it is released, so
    // scheduling never runs under that lock; unsubscribed accounts still in the table are dropped
    // by scheduleUpdate.
    try {
      NullSafeHashtable tmp = statusByAccount;
      if (tmp == null || tmp.size() <= 0) return;
      ObjectList accountList = new ObjectList(tmp.size());
      synchronized (statusByAccount) {
        if (!tmp.isEmpty()) accountList.addAll(tmp.keySet().iterator());
      }

      if (accountList.size() > 0) {
        for (AccountDescription account : (Iterable<AccountDescription>) accountList) {
          scheduleUpdate(account);
        }
      }
      accountList.release();
    } catch (Throwable e) {
      ErrorReporter.report(e, getClass(), "update all accounts");
    }
  }

  /**
   * Method by which updates are received.
   */
  @Override
  public void update() {
    // Called as the rate listener registered in the constructor; it reschedules every account with
    // a cached status rather than recomputing anything directly.
    updateAllAccounts();
  }

}
