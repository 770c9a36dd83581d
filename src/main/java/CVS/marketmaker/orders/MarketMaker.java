/*
 * Places, replaces and cancels market-making orders on one account. It goes through the order
 * entry API's order book for that account's trading mode. connect must run first; until it finds
 * an account, createEntry, placeOrder, replaceOrder and cancelOrder each record a failure instead
 * of reaching the book. Each of these calls stores its outcome, a success event or a failure, as
 * the target result. Callers read getTarget or getTargetListener after the call, because thrown
 * errors are reported and turned into results instead.
 */
package CVS.marketmaker.orders;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.r.order.MessageView;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.OrderOrigin;
import CVS.order.OrderSource;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.OrdersManager;
import CVS.dom.connection.CVSOrder;
import CVS.marketmaking.schedule.ActionResult;
import CVS.marketmaking.schedule.ExceptionResult;
import CVS.marketmaking.schedule.FailureResult;
import CVS.q.u.orderresults.OrderIdentity;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.q.u.orderresults.OrderReplacedInfo;
import CVS.q.u.orderresults.ReplaceOrderInfo;
import app.order.text.OrderStatusHelper;
import CVS.util.ErrorReporter;

import java.util.Iterator;

class MarketMaker extends LifecycleObject {
  private AccountDescription account;
  /**
   * Outcome of the most recent call. Each call overwrites it, so only the latest result is kept.
   */
  private ActionResult target;

  public MarketMaker() {
  }

  @Override
  public void release() {
    if (isReleased2())
      return;
    super.release();
  }

  public AccountDescription getAccount() {
    return account;
  }

  /**
   * Returns the last outcome only when it is a FailureResult. After a successful call this returns
   * null.
   */
  public FailureResult getTargetListener() {
    FailureResult listener = null;
    ActionResult target = this.target;
    if (target != null && (target instanceof FailureResult)) {
      listener = (FailureResult) target;
    }
    return listener;
  }

  public ActionResult getTarget() {
    return target;
  }

  private void setTarget(ActionResult target) {
    this.target = target;
  }

  /**
   * accountLabel is matched, ignoring case, against the descriptor's account name. accountCode
   * must equal the account's string form exactly; see findAccountOn.
   */
  public void connect(String accountLabel, String accountCode) {
    account = findAccount(accountLabel, accountCode);
    if (account == null) {
      setTarget(new AccountNotAvailableException(accountLabel, accountCode));
    } else {
      setTarget(new AccountIdentifiedEvent(accountLabel, accountCode));
    }
  }

  /**
   * Uses the fully resolved contract when the factory returns one, and keeps the given contract
   * otherwise. Builds a LIMIT order with NaN as the last price argument, DAY time in force and
   * user origin. Returns null when no account is connected or when building throws; both cases
   * record EntryCreationException.
   */
  public MultiLegOrder createEntry(Side side, int quantity, Contract contract, double stopPrice) {
    MultiLegOrder entry = null;
    try {
      if (account != null) {
        OrderType type = OrderType.LIMIT;
        double price = Double.NaN;
        Contract resolved = ContractFactory.getInstance().resolveFully(contract);
        if (resolved != null) {
          contract = resolved;
        }
        entry = OrderEntryFactory.buildOrder(account, side, quantity, contract, stopPrice, type, price);
        entry.setTimeInForce(TimeInForce.DAY);
        entry.setOrderOrigin(OrderOrigin.USER);
      }
    } catch (Throwable err) {
      ErrorReporter.report(err, getClass(), "MM - orders - create entry");
    }
    if (entry == null) {
      setTarget(new EntryCreationException(account, side, quantity, contract, stopPrice));
    } else {
      setTarget(new EntryCreatedEvent(account, side, quantity, contract, stopPrice));
    }
    return entry;
  }

  /**
   * Dereferences account, so it throws while no account is connected. The callers in this class
   * call it only after checking account.
   */
  public OrderEvent createStrategyDescriptor() {
    OrderEvent descriptor = new OrderEvent(
      account.getDescriptor(), "MM-Algo", "Market Making Strategy", "Market Making");
    descriptor.setAuto(true);
    descriptor.setOrderSource(OrderSource.MARKET_MAKER);
    return descriptor;
  }

  /**
   * No account, no entry, or an empty book reply records OrderPlaceException and returns null. A
   * placed order that is not working records OrderRejectedException and also returns null.
   * Otherwise it records OrderPlacedEvent and returns the order.
   */
  public CVSOrder placeOrder(MultiLegOrder entry) {
    CVSOrder placed = null;
    try {
      if (account != null && entry != null) {
        OrderEvent descriptor = createStrategyDescriptor();
        placed = placeOrderOnAccount(account, entry, descriptor);
      }
      if (placed == null) {
        setTarget(new OrderPlaceException(account, entry));
      } else if (!OrderStatusHelper.isWorking(placed)) {
        setTarget(new OrderRejectedException(account, placed));
        placed = null;
      } else {
        setTarget(new OrderPlacedEvent(account, entry));
      }
    } catch (Throwable err) {
      ErrorReporter.report(err, getClass(), "MM - orders - place order for: " + entry);
      setTarget(new ExceptionResult(err));
    }
    return placed;
  }

  /**
   * Only the first reply item is read, as an OrderPlacedInfo. Errors are reported here and return
   * null, so placeOrder then records OrderPlaceException rather than ExceptionResult.
   */
  private CVSOrder placeOrderOnAccount(AccountDescription account, MultiLegOrder entry, OrderEvent descriptor) {
    CVSOrder placed = null;
    try {
      TradingMode mode = account.getDescriptor().getTradingMode();
      ObjectListView existing = OrderEntryAPI.getInstance().
        getBookForMode(mode).
          getOrdersManager().
            placeOrder(account, entry, descriptor, null);
      if (existing != null && existing.size() > 0) {
        placed = ((OrderPlacedInfo) existing.first()).getOrder();
      }
    } catch (Throwable err) {
      ErrorReporter.report(err, getClass(), "MM - orders - place operation");
    }
    return placed;
  }

  /**
   * Follows the same outcome rules as placeOrder, with OrderReplaceException and
   * OrderReplacedEvent in place of the place results.
   */
  public CVSOrder replaceOrder(CVSOrder order, MultiLegOrder entry) {
    CVSOrder replaced = null;
    try {
      if (account != null && entry != null) {
        OrderEvent descriptor = createStrategyDescriptor();
        replaced = replaceOrderOnAccount(account, order, entry, descriptor);
      }
      if (replaced == null) {
        setTarget(new OrderReplaceException(account, order, entry));
      } else if (!OrderStatusHelper.isWorking(replaced)) {
        setTarget(new OrderRejectedException(account, replaced));
        replaced = null;
      } else {
        setTarget(new OrderReplacedEvent(account, order, entry));
      }
    } catch (Throwable err) {
      ErrorReporter.report(err, getClass(), "MM - orders - place order for: " + entry);
      setTarget(new ExceptionResult(err));
    }
    return replaced;
  }

  private CVSOrder replaceOrderOnAccount(AccountDescription account, CVSOrder order, MultiLegOrder entry, OrderEvent descriptor) {
    CVSOrder replaced = null;
    try {
      TradingMode mode = account.getDescriptor().getTradingMode();
      OrdersManager manager = OrderEntryAPI.getInstance().
        getBookForMode(mode).
          getOrdersManager();
      // The manager works on lists, so the single replace request goes into a one-element list.
      ReplaceOrderInfo entryInfo = new ReplaceOrderInfo(order, entry, account);
      ObjectList toReplace = new ObjectList(1);
      try {
        toReplace.add(entryInfo);
        ObjectListView existing = manager.replaceOrders(
          toReplace.getView(), descriptor, false, null);
        if (existing != null && existing.size() > 0) {
          replaced = ((OrderReplacedInfo) existing.first()).getOrder();
        }
      } finally {
        // Released whether or not an exception was thrown.
        toReplace.release();
      }
    } catch (Throwable err) {
      ErrorReporter.report(err, getClass(), "MM - orders - replace operation");
    }
    return replaced;
  }

  /**
   * Records OrderCanceledEvent only when the book's reply marks the cancel as done. Otherwise it
   * records OrderCancelException. With a null order, that exception's constructor throws, and the
   * catch records ExceptionResult instead.
   */
  public void cancelOrder(CVSOrder order) {
    try {
      boolean canceled = false;
      if (account != null) {
        OrderEvent descriptor = createStrategyDescriptor();
        canceled = cancelOrderOnAccount(account, order, descriptor);
      }
      if (canceled) {
        setTarget(new OrderCanceledEvent(account, order));
      } else {
        setTarget(new OrderCancelException(account, order));
      }
    } catch (Throwable err) {
      ErrorReporter.report(err, getClass(), "MM - orders - cancel order: " + order);
      setTarget(new ExceptionResult(err));
    }
  }

  private boolean cancelOrderOnAccount(AccountDescription account, CVSOrder order, OrderEvent descriptor) {
    boolean canceled = false;
    try {
      TradingMode mode = account.getDescriptor().getTradingMode();
      OrdersManager manager = OrderEntryAPI.getInstance().
        getBookForMode(mode).
          getOrdersManager();
      ObjectList toCancel = new ObjectList(1);
      try {
        toCancel.add(order);
        ObjectListView existing = manager.cancelOrders(
          toCancel.getView(), descriptor, false, null);
        if (existing != null && existing.size() > 0) {
          // An empty OrderIdentity as the first reply item counts as success. A non-empty one, or
          // an empty reply, leaves canceled false.
          if (((OrderIdentity) existing.first()).isEmpty()) {
            canceled = true;
          }
        }
      } finally {
        toCancel.release();
      }
    } catch (Throwable err) {
      ErrorReporter.report(err, getClass(), "MM - orders - cancel operation");
    }
    return canceled;
  }

  /**
   * Paper accounts are searched before live ones, so a matching paper account wins when both modes
   * have one.
   */
  private AccountDescription findAccount(String user, String account) {
    AccountDescription found = findAccountOn(TradingMode.PAPER, user, account);
    if (found == null) found = findAccountOn(TradingMode.LIVE, user, account);
    return found;
  }

  private AccountDescription findAccountOn(TradingMode mode, String user, String account) {
    try {
      Iterator it = OrderEntryAPI.getInstance().
        getAccounts(mode).iterator();
      while (it.hasNext()) {
        AccountDescription next = (AccountDescription) it.next();
        String label = next.toString();
        MessageView msg = next.getDescriptor();
        // The account code must equal the account's string form exactly. The user is compared with
        // the descriptor's account name ignoring case. Errors during the scan are reported and
        // treated as not found.
        if (label.equals(account) && msg.getAccount().name().equalsIgnoreCase(user)) {
          return next;
        }
      }
    } catch (Throwable err) {
      ErrorReporter.report(err, getClass(), "MM - find account for " + account + "@" + user);
    }
    return null;
  }

}
