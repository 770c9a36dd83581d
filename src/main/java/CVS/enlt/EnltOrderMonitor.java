/*
 * Claims or declines eNLT orders for the order-entry table and throttles repeated actions per
 * order. enqueue logs a ClaimRecord under the order's symbol, then schedules the action as a task
 * on the "ENLTOM" context; when run, the action calls claimOrder or declineOrder. Claiming
 * resolves an account, builds an opposite-side ticket, places it through the order-entry session
 * and marks or drops the record; declining cancels through the order-entry API and marks the
 * record. canClaim reads those records to hold off a new action on the same symbol for 15 seconds.
 */
package CVS.enlt;

import CVS.LifecycleObject;
import CVS.accounts.combo.PreviewMode;
import CVS.action.Action2;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.dom.connection.CVSOrder;
import CVS.order.FeedSource;
import CVS.order.OrderFeature;
import CVS.order.OrderOrigin;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.order.action.OrderActionFactory;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEvent;
import CVS.orderentry.OrderFactory;
import CVS.orderentry2.AccountDescription;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.r.order.MultiLegOrder;
import CVS.r.order.Security;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.dom.connection.SimpleOrderKey;
import CVS.dom.connection.SpreadInfo;

import app.order.text.OrderStatusHelper;

/**
 * eNLT orders monitor bound to the Order Entry.
 */
class EnltOrderMonitor extends LifecycleObject {

  /**
   * ClaimRecords in insertion order; lookups scan from the end, so the newest record for a symbol
   * is the one found or removed.
   */
  private ObjectList trackedOrders;
  private OrderEntryTable owner;


  public EnltOrderMonitor(OrderEntryTable owner) {
    super();
    this.owner = owner;
    this.trackedOrders = new ObjectList();
  }

  @Override
  public void release() {
    if (isReleased2())
      return;
    this.trackedOrders.release();
    this.owner = null;
    super.release();
  }

  /**
   * Adds the record before scheduling, so canClaim starts its 15-second wait at once, even before
   * the task runs; enqueueing the same symbol again appends another record.
   */
  public void enqueue(OrderAction2 action) {
    /*
     * run the action as a task.
     */
    addRecord(action.getOrder().getSymbol());
    ContextRegistry.getOrCreateInstance().getContext("ENLTOM").addTask(new ClaimActionTask(this, action));    
  }

  public OrderAction2 newClaimAction(EnltOrder order) {
    return new ClaimOrderAction(this, order);
  }

  public OrderAction2 newDeclineAction(EnltOrder order, String reason) {
    return new DeclineOrderAction(this, order, reason);
  }

  /**
   * Claim sequence: pick an account, check it, build a ticket, place it, then update the record;
   * each failure path returns quietly or is reported, and nothing is thrown to the caller.
   */
  final void claimOrder(EnltOrder order) {
    try {
      AccountDescription account = null;
      String accountId = order.getAccountCode();

      // check the state of the designated account ...
      if (accountId != null) {
        // The order's own account code is used only when it names a known account that accepts
        // orders for the order's market; otherwise the default EFP account is tried.
        AccountDescription accountState = CVS.order.text.OrderEntryUtilities.findOrderById(accountId);
        if (accountState != null && OrderEntryAPI.getInstance().getOrdersForAccount(accountState, order.getMarket())) {
          account = accountState;
        }
      }

      // fall back to the default account ...
      if (account == null) {
        account = findDefaultAccount();
      }

      // check the account state ...
      if (!OrderEntryAPI.getInstance().getOrdersForAccount(account, order.getMarket()) || account.getProvider() != FeedSource.QOR) {
        // Reached when the account does not accept the market or its feed source is not QOR; the
        // record stays, so canClaim keeps blocking for 15 seconds.
        warnUnsupportedAccount(account);
        return;
      }

      // build the OE ticket ...
      MultiLegOrder ticket = buildOrderTicket(account, order);
      // A ticket that could not be built ends the claim with the record untouched.
      if (ticket == null)
        return;

      // place the order ...
      if (placeOrder(account, ticket, order)) {
        // On success the record is marked claimed and its timestamp reset, restarting the
        // 15-second wait; on failure the newest record is removed, so that attempt no longer
        // blocks canClaim.
        ClaimRecord record = findRecord(order.getSymbol());
        if (record != null) {
          record.claimed = true;
          record.timestamp = System.currentTimeMillis();
        }
      } else {
        removeRecord(order.getSymbol());
      }
    } catch (Throwable error) {
      ErrorReporter.report(error, this.getClass(), "ENLTOM - claim action on the ENLT order: " + order);
    }
  }

  final void declineOrder(EnltOrder order, String reason) {
    try {
      if (order instanceof SpreadOrder) {
        // Spread orders are cancelled by their spread info, plain orders by the wrapped order key,
        // both with the user's reason; the record is marked only if the cancel call did not throw.
        OrderEntryAPI.getInstance().cancelOrdersForAccount(order.getAccountInfo(), reason);
      } else {
        OrderEntryAPI.getInstance().cancelAllOrders(order.getWrappedOrder(), reason);
      }
      ClaimRecord record = findRecord(order.getSymbol());
      if (record != null) {
        record.declined = true;
        record.timestamp = System.currentTimeMillis();
      }
    } catch (Throwable error) {
      ErrorReporter.report(error, this.getClass(), "ENLTOM - decline action on the ENLT order: " + order);
    }
  }

  void warnUnsupportedAccount(AccountDescription accountState) {
    // Off the event thread the warning is reposted via invokeLater as an UnsupportedAccountTask;
    // on it, the message window is shown relative to the owner table and destroyed once
    // showRelativeTo returns.
    if (!SwingUtils.isOnEventThread()) {
      SwingUtils.invokeLater(new UnsupportedAccountTask(this, accountState));
    } else {
      MessageWindow dialog = new MessageWindow("The account \"" + accountState + "\" does not support eNLT orders.\n Please select another account and try again.", MessageWindow.infoLevel);
      dialog.showRelativeTo(this.owner, "eNLT", true);
      dialog.destroy();      
    }
  }

  private AccountDescription findDefaultAccount() {
    // Prefers the current account if it is EFP, then the first EFP account in the list for the
    // current trading mode; returns null when neither exists.
    AccountDescription account = OrderEntryController.getInstance().getCurrentAccountState();
    if (account != null && account.isEfp())
      return account;

    // if we do not have an EFP selected we try to reuse an existing one ...
    TradingMode mode = OrderEntryController.getInstance().getTradingMode();
    ObjectListView accounts = OrderEntryAPI.getInstance().getCurrentOrders(mode);
    if (accounts != null) {
      for(int i = 0; i < accounts.size(); i++) {
        account = (AccountDescription)accounts.get(i);
        if (account.isEfp())
          return account;
      }
    }
    return null;
  }

  /**
   * Builds the ticket that takes the opposite side of the eNLT order; a settings wrapper is first
   * replaced by its source order, so the spread check sees the real type.
   */
  private MultiLegOrder buildOrderTicket(AccountDescription account, EnltOrder order) {
    MultiLegOrder ticket = null;
    try {
      // unwrap settings-wrapped orders ...
      if (order instanceof SettingsWrapper)
        order = ((SettingsWrapper)order).getSource();

      // create the OE ticket ...
      if (order instanceof SpreadOrder) {
        // Spread tickets start from the first leg's state and get one ticket leg per spread leg.
        SpreadOrder spread = (SpreadOrder)order;
        ObjectListView legs = spread.getLegs();
        SimpleOrderKey leg0 = ((EnltOrder)legs.first()).getWrappedOrder();
        ticket = (leg0 == null) ? null : OrderFactory.fromState(leg0);
        if (ticket != null) {
          // we need to create a multi-legs combination order ...
          ticket.setLegCount(legs.size());
          for(int i = 0; i < legs.size(); i++) {
            EnltOrder spreadOrder = (EnltOrder)legs.get(i);
            // A BUY leg becomes SELL, and SELL or a null side becomes BUY; the leg ratio is filled
            // from the leg's price, so a queued leg contributes its aux price.
            Side legSide = (spreadOrder.getSide() == Side.BUY) ? Side.SELL : Side.BUY; // reverse side ...
            ticket.setLegInstrument(i, legSide);
            ticket.setLegQuantity(i, spreadOrder.getQuantity());
            ticket.setLegContract(i, spreadOrder.getMarket());
            ticket.setLegRatio(i, spreadOrder.getPrice());
          }
          // Placement uses the spread's secondary id when present, else the first leg's client
          // order id.
          SpreadInfo info = spread.getAccountInfo();
          if (info != null && info.getSecondaryId() != null) {
            ticket.setPlacement(info.getSecondaryId());
          } else {
            ticket.setPlacement(leg0.getClientOrderId());
          }
        }
      } else {
        // we need to create a simple order ...
        SimpleOrderKey leg0 = (order == null) ? null : order.getWrappedOrder();
        ticket = (leg0 == null) ? null : OrderFactory.fromState(leg0);
        if (leg0 != null) {
          ticket.setPlacement(leg0.getClientOrderId());
          // The same reversal applies to single orders; without a wrapped order the ticket stays
          // null and the claim stops.
          Side legSide = ((order == null) ? null : order.getSide()) == Side.BUY ? Side.SELL : Side.BUY;
          ticket.setCurrentLegInstrument(legSide);
        }
      }

      // update the account, price and other fields ...
      if (ticket != null) {
        // Applied to both ticket kinds: pricing from the account descriptor, memo from the
        // destination code, reference from the clearing firm id, plus price, the ENLT feature,
        // server origin and routing.
        ticket.setPricing((Security)account.getDescriptor());
        ticket.setMemo(order.getDestinationCode());
        ticket.setReference(order.getClearingFirmId());
        ticket.setPrice(order.getPrice());
        ticket.addAccount(OrderFeature.ENLT);
        ticket.setOrderOrigin(OrderOrigin.SERVER);
        ticket.setRouted(true);
        ticket.setNote(null);
      }
    } catch (Throwable error) {
      // On error the ticket is returned as far as it was built, or null if creation itself failed.
      ErrorReporter.report(error, this.getClass(), "ENLTOM - build the OE ticket");
    }
    return ticket;
  }

  private boolean placeOrder(AccountDescription account, MultiLegOrder ticket, EnltOrder enltOrder) {
    boolean success = false;
    try {
      // build a work-flow for action processing ...
      OrderEvent event = new OrderEvent(ticket.getPricing(), "ENLTOM -> double click", "user action", "eNLT Orders Monitor");
      event.setPayload(enltOrder);

      // trigger the place action ...
      Action2 action = OrderActionFactory.createAction(PreviewMode.PREVIEW, account, ticket, null, event);
      // The action is built in PREVIEW mode and run by the order-entry session; only a non-null
      // result is inspected.
      Object placeActionResult = OrderEntryAPI.getInstance().getSession().execute(action);
      if (placeActionResult != null) {
        OrderPlacedInfo result = extractPlacedOrder(placeActionResult);
        if (result != null) {
          CVSOrder placedOrder = result.getOrder();

          // Success needs an OrderPlacedInfo whose order is not rejected; a rejection is logged to
          // standard error with getOrderType's value as the reason, and every other outcome leaves
          // success false.
          if (OrderStatusHelper.isRejected(placedOrder)) {
            String rejectReason = placedOrder.getOrderType();
            success = false;
            System.err.println("ENLT - claim [" + enltOrder.getSymbol() + "] - rejected with: " + rejectReason);
            System.err.println("ENLT - claim [" + enltOrder.getSymbol() + "] - details: " + placedOrder);
          } else {
            success = true;
          }
        }
      }
    } catch (Throwable error) {
      ErrorReporter.report(error, this.getClass(), "ENLTOM - trigger the place order action");
    }
    return success;
  }

  private OrderPlacedInfo extractPlacedOrder(Object action) {
    OrderPlacedInfo ret = null;
    try {
      // The result is expected to be a list; only its first element counts, and an empty list,
      // another element type or a failed cast all give null.
      ObjectListView actions = (ObjectListView)action;
      if (actions.size() > 0) {
        Object result = actions.first();
        if (result instanceof OrderPlacedInfo)
          ret = (OrderPlacedInfo)result;
      }
    } catch (Throwable e) {
      ErrorReporter.report(e, this.getClass(), "ENLTOM - extract order placed info");
    }
    return ret;
  }

  /**
   * Only orders without account info can be claimed, and a tracked symbol waits 15000 ms from its
   * newest record: stamped at 1000, it blocks at 14000 and allows at 16000.
   */
  public boolean canClaim(EnltOrder order) {
    if (order == null) {
      return false;
    } else if (!order.isDetached() && !order.isOrphan()) {
      return false; 
    } else {
      ClaimRecord record = findRecord(order.getSymbol());
      if (record != null) {
        // wait before allowing another action on the same order
        return (System.currentTimeMillis() - record.timestamp >= 15000);
      } else {
        return true;
      }
    }
  }

  /**
   * Returns the newest record whose id equals the given symbol, or null, holding the list lock
   * during the scan.
   */
  private ClaimRecord findRecord(String orderId) {
    ClaimRecord record = null;
    synchronized(this.trackedOrders) {
      for(int i = this.trackedOrders.size() - 1; i >= 0; i--) {
        if (((ClaimRecord)this.trackedOrders.get(i)).orderId.equals(orderId)) {
          record = (ClaimRecord)this.trackedOrders.get(i);
          break;
        }
      }
    }
    return record;
  }

  /**
   * Removes only the newest matching record; older duplicates for the same symbol stay and are
   * found next.
   */
  private ClaimRecord removeRecord(String orderId) {
    ClaimRecord record = null;
    synchronized(this.trackedOrders) {
      for(int i = this.trackedOrders.size() - 1; i >= 0; i--) {
        if (((ClaimRecord)this.trackedOrders.get(i)).orderId.equals(orderId)) {
          record = (ClaimRecord)this.trackedOrders.get(i);
          this.trackedOrders.removeRange(i, 1);
          break;
        }
      }
    }
    return record;
  }

  private ClaimRecord addRecord(String orderId) {
    ClaimRecord record = new ClaimRecord(this);
    record.orderId = orderId;
    record.claimed = false;
    record.declined = false;
    record.timestamp = System.currentTimeMillis();
    this.trackedOrders.add(record);
    return record;
  }
}
