/*
 * Keeps one working buy order and one working sell order for a market-making strategy. It places,
 * replaces and cancels them through MarketMaker as prices, trades, fills and account events
 * arrive. The public listener and control methods do no order work themselves: they queue task
 * objects on StrategyExecutor with a priority, and the package-private methods hold the order
 * logic. All of these methods read and write the shared fields pendingBid, pendingAsk and state,
 * and new orders go out only while state is WORKING. Fill totals flow from OrderHistory into
 * OrderQuantityTracker, which decides when each side is complete, and failures in the placing and
 * lifecycle methods set state to FAILED and are reported through ListenerForwarder.
 */
package CVS.marketmaker.orders;

import CVS.LifecycleObject;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OrderLinkType;
import app.order.text.OrderStatusHelper;
import CVS.marketmaking.schedule.ExceptionResult;
import CVS.marketmaking.schedule.FailureResult;
import CVS.marketmaking.schedule.PriceSide;
import CVS.marketmaking.schedule.StrategyParams;
import CVS.contract.Contract;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderStatus;
import CVS.order.Side;
import CVS.util.ErrorReporter;

/**
 * Acts as its own AccountUnavailableListener and OrderEventListener; OrdersMonitor and
 * AccountMonitor are built with this instance, and each callback it receives is turned into a
 * queued task rather than handled on the caller's thread.
 */
public class OrderManager extends LifecycleObject implements
    AccountUnavailableListener, OrderEventListener {
	
  /**
   * Current buy order, or null when none is remembered. It is replaced by the order MarketMaker
   * returns on each placement or replace, and cleared by cancelAll and by market-closed
   * rejections.
   */
  private CVSOrder pendingBid;
  /**
   * Sell-side counterpart of pendingBid, kept under the same rules.
   */
  private CVSOrder pendingAsk;
  /**
   * Strategy parameters, set to null in releaseResources. Every method that checks it for null
   * (initEngine, pauseEngine, resumeEngine, updateBid, updateAsk) then moves to FAILED with a
   * StrategyDescriptorException.
   */
  private StrategyParams context;
  private MarketMaker engine;
  private OrdersMonitor orderSync;
  private OrderQuantityTracker orderQuantities;
  /**
   * Lifecycle gate that starts as WORKING. Price and trade events are dropped and no order is
   * placed unless it is WORKING; the methods below move it to SUSPENDED, COMPLETED, FAILED or
   * RELEASED.
   */
  private OrderState state;
  private ListenerForwarder notifier;
  private OrderHistory cacheTracker;
  private AccountMonitor accountHandler;
  /**
   * Set to null on release; log() reads it into a local first so that the null check and the call
   * use the same reference.
   */
  private MessageListener logger;
  private PlacementController orderPlacer;
	
  /**
   * Builds every collaborator before InitTask is queued at HIGH priority, so all of them exist
   * when the task runs. State starts as WORKING even though MarketMaker is not yet connected.
   */
  public OrderManager(StrategyParams context, MessageListener logger, StrategyEventListener listener) {
    this.context = context;
    this.logger = logger;
    engine = new MarketMaker();
    orderSync = new OrdersMonitor(this); 
    accountHandler = new AccountMonitor(this);
    state = OrderState.WORKING;
    orderQuantities = new OrderQuantityTracker(context);
    orderPlacer = new PlacementController(context);
    notifier = new ListenerForwarder(listener);
    cacheTracker = new OrderHistory();
      
    StrategyExecutor.get().submit(new InitTask(this, context), Priority.HIGH);
      
  }

  @Override
  public void release() {
    // A second release returns at once. ReleaseTask is queued at HIGH priority and DisposeTask is
    // delayed by 5000 ms at NORMAL priority, which places the second phase well after the first;
    // super.release() runs immediately, before either task.
    if (isReleased()) {
      return;
    }
    StrategyExecutor.get().submit(new ReleaseTask(this, context), Priority.HIGH);
    StrategyExecutor.get().submitDelayed(new DisposeTask(this, context), Priority.NORMAL, 5000L);
    super.release();
  }

  /**
   * Queues ResumeTask at HIGH priority and returns without waiting for it.
   */
  public void refreshOrders() {
    StrategyExecutor.get().submit(new ResumeTask(this, context), Priority.HIGH);
  }

  /**
   * Queues PauseTask at NORMAL priority, below the HIGH priority used for resume and release
   * tasks.
   */
  public void reconcileOrders() {
    StrategyExecutor.get().submit(new PauseTask(this, context), Priority.NORMAL);
  }

  /**
   * Drops the update when either price is NaN or state is not WORKING, otherwise queues
   * PriceUpdateTask with CombineMode.OVERRIDE. This state check is a snapshot taken on the
   * caller's thread; placeOrders and placeOrder repeat the WORKING check themselves.
   */
  public void onPriceUpdate(double bidPrice, double askPrice) {
    if (Double.isNaN(bidPrice) || Double.isNaN(askPrice)) 
        return;
      
    if (state != OrderState.WORKING) 
        return;
      
    StrategyExecutor.get().submitWith(
        new PriceUpdateTask(this, context, bidPrice, askPrice), 
        CombineMode.OVERRIDE, 
        Priority.NORMAL);
  }

  /**
   * Same filtering as onPriceUpdate: a NaN trade price or a state other than WORKING drops the
   * event, and side is passed to TradeUpdateTask unchanged.
   */
  public void onTradeUpdate(PriceSide side, double price) {
    if (Double.isNaN(price)) 
        return;
      
    if (state != OrderState.WORKING)
        return;
      
    StrategyExecutor.get().submitWith(
        new TradeUpdateTask(this, context, side, price), 
        CombineMode.OVERRIDE, 
        Priority.NORMAL);
  }

  /**
   * Order status and fill callbacks are queued at MEDIUM priority with their trigger source
   * unchanged; unlike price events, they are queued whatever the state.
   */
  @Override
  public void onOrderUpdated(PriceSide side, CVSOrder order, TriggerSource trigger) {
    StrategyExecutor.get().submit(
        new OrderNotifyTask(this, context, side, order, trigger), 
        Priority.MEDIUM);
  }

  @Override
  public void onOrderFilled(PriceSide side, CVSOrder order, FilledOrder fill, TriggerSource trigger) {
    StrategyExecutor.get().submit(
        new OrderChangeTask(this, context, side, order, fill, trigger), 
        Priority.MEDIUM);
  }

  /**
   * Queued at HIGH priority; handleAccountUnavailable below ignores the event unless state is
   * WORKING.
   */
  @Override
  public void onAccountUnavailable(AccountDescription account) {
    StrategyExecutor.get().submit(
        new AccountUpdateTask(this, context, account), 
        Priority.HIGH);
  }

  /**
   * Connects MarketMaker with the strategy currency and label. A non-null getTargetListener result
   * after connect means the connection failed: state becomes FAILED and that failure is forwarded.
   * Only on success is the account handed to AccountMonitor and then to OrdersMonitor. Any
   * throwable also ends in FAILED.
   */
  final void initEngine() {
    log("engine: init");
    try {
      // The field is copied to a local so the null check and the reads below use one reference
      // even if releaseResources clears the field.
      StrategyParams params = context;
      if (params == null) {
        state = OrderState.FAILED;
        notifier.forwardFailure(new StrategyDescriptorException());
        return;
      }
      String currency = params.getCurrency();
      String label = params.getLabel();
      engine.connect(currency, label);
      FailureResult failure = engine.getTargetListener();
      if (failure != null) {
        state = OrderState.FAILED;
        notifier.forwardFailure(failure);
      } else {
        AccountDescription account = engine.getAccount();
        accountHandler.watch(account);
        orderSync.startMonitoring(account);
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "MM - orders - init orders plasator");
      state = OrderState.FAILED;
      notifier.forwardFailure(new ExceptionResult(ex));
    }
  }

  /**
   * Cancels both remembered orders and then sets SUSPENDED, so price events, trade events and
   * placements are ignored until state is WORKING again. A null context ends in FAILED without
   * cancelling anything.
   */
  final void pauseEngine() {
    log("engine: pause");
    try {
      if (context == null) {
        state = OrderState.FAILED;
        notifier.forwardFailure(new StrategyDescriptorException());
        return;
      }
      cancelAll();
      state = OrderState.SUSPENDED;
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "MM - orders - resume orders plasator");
      state = OrderState.FAILED;
      notifier.forwardFailure(new ExceptionResult(ex));
    }
  }

  /**
   * Sets WORKING first, reconnects MarketMaker as initEngine does, and then reconciles the
   * remembered orders with what OrdersMonitor now reports. Unlike initEngine, a connection failure
   * only suspends the strategy and is forwarded as an event rather than a failure. The remembered
   * orders are still refreshed afterwards.
   */
  final void resumeEngine() {
    log("engine: resume");
    state = OrderState.WORKING;
    try {
      StrategyParams params = context;
      if (params == null) {
        state = OrderState.FAILED;
        notifier.forwardFailure(new StrategyDescriptorException());
        return;
      }
      String currency = params.getCurrency();
      String label = params.getLabel();
      engine.connect(currency, label);
      FailureResult failure = engine.getTargetListener();
      if (failure != null) {
        state = OrderState.SUSPENDED;
        notifier.forwardEvent(failure);
      } else {
        AccountDescription account = engine.getAccount();
        accountHandler.watch(account);
        orderSync.startMonitoring(account);
      }
      // Each remembered order is refreshed, possibly to the order that replaced it, and listeners
      // are told of the change. The fill handler then runs with FIRED_AT_STRATEGY_RESUME, so fills
      // that arrived while paused update the totals and may complete the side or place a new
      // order. When both sides exist, both are refreshed and announced before either fill handler
      // runs.
      if ((pendingBid != null) && (pendingAsk != null)) {
        CVSOrder prevBid = pendingBid;
        CVSOrder prevAsk = pendingAsk;
        pendingBid = refreshOrderAtResume(pendingBid);
        pendingAsk = refreshOrderAtResume(pendingAsk);
        notifyOrderAtResume(PriceSide.BID, prevBid, pendingBid);
        notifyOrderAtResume(PriceSide.ASK, prevAsk, pendingAsk);
        onBidFilledChanged(pendingBid, TriggerSource.FIRED_AT_STRATEGY_RESUME);
        onAskFilledChanged(pendingAsk, TriggerSource.FIRED_AT_STRATEGY_RESUME);
      } else if (pendingBid != null) {
        CVSOrder prevBid = pendingBid;
        pendingBid = refreshOrderAtResume(pendingBid);
        notifyOrderAtResume(PriceSide.BID, prevBid, pendingBid);
        onBidFilledChanged(pendingBid, TriggerSource.FIRED_AT_STRATEGY_RESUME);
      } else if (pendingAsk != null) {
        CVSOrder prevAsk = pendingAsk;
        pendingAsk = refreshOrderAtResume(pendingAsk);
        notifyOrderAtResume(PriceSide.ASK, prevAsk, pendingAsk);
        onAskFilledChanged(pendingAsk, TriggerSource.FIRED_AT_STRATEGY_RESUME);
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "MM - orders - resume orders plasator");
      state = OrderState.FAILED;
      notifier.forwardFailure(new ExceptionResult(ex));
    }
  }

  /**
   * A different id, which arises when refreshOrderAtResume followed a REPLACING_ORDER tag, is
   * reported as a replace, with an entry rebuilt from the current side, quantity, contract and
   * price. An equal id on a different instance is reported as a plain update.
   */
  private void notifyOrderAtResume(PriceSide side, CVSOrder previous, CVSOrder current) {
    // Nothing is reported when either side had no order, or when refreshOrderAtResume returned the
    // same instance.
    if ((previous == null) || (current == null)) {
      return;
    }
    if (previous == current) {
      return;
    }
    try {
      if ((previous != current) && 
        !(previous.getThisOrderId().equals(current.getThisOrderId()))) {
        // This entry only fills the event payload; it is built from the replacing order's own
        // side, quantity, contract and price, and it is not placed.
        MultiLegOrder entry = engine.createEntry(current.getBuySell(), 
            current.getTotalQty(), 
            current.getContract(), 
            current.getPrice());
        notifier.forwardOrderReplaced(side, previous, current, new OrderReplacedEvent(
            engine.getAccount(), previous, entry));
      } else {
        notifier.forwardOrderUpdated(side, current, TriggerSource.FIRED_AT_STRATEGY_RESUME);
      }
    } catch (Throwable ex) {
      // Failures here are forwarded but leave state unchanged, so resumeEngine goes on to run the
      // fill handlers.
      ErrorReporter.report(ex, getClass(), "MM - orders - notify at resume");
      notifier.forwardFailure(new ExceptionResult(ex));
    }
  }

  /**
   * First release phase. It cancels the remembered orders before releasing MarketMaker, so the
   * cancellations go out while the engine is still connected, and it ends in RELEASED. cancelAll
   * reports errors from its cancel steps without rethrowing them.
   */
  final void releaseOrders() {
    log("engine: release phase 1");
    try {
      cancelAll();
      engine.release();
      state = OrderState.RELEASED;
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "MM - orders - release orders plasator");
      state = OrderState.FAILED;
      notifier.forwardFailure(new ExceptionResult(ex));
    }
  }

  /**
   * Second release phase, which must follow releaseOrders: cancelling needs orderSync and
   * notifier, and both are released here. Afterwards log() is silent, and any method that checks
   * context ends in FAILED.
   */
  final void releaseResources() {
    log("engine: release phase 2");
    try {
      orderSync.release();
      accountHandler.release();
      cacheTracker.release();
      orderQuantities.release();
      orderPlacer.release();
      notifier.release();

      context = null;
      logger = null;
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "MM - orders - release cleanup");
      notifier.forwardFailure(new ExceptionResult(ex));
    }
  }

  /**
   * PlacementController decides whether to send the two sides and in which order. recordPrices is
   * called only for decisions that place something, and before any order goes out; any other
   * decision, including null, is only logged as ignored.
   */
  void placeOrders(double bidPrice, double askPrice) {
    if (state != OrderState.WORKING) {
      return;
    }
    PlaceDecision decision = orderPlacer.decidePrices(bidPrice, askPrice);
    if (decision == PlaceDecision.PLACE_BID_ONLY) {
      log("engine[" + bidPrice + ", - ]: order");
      orderPlacer.recordPrices(bidPrice, askPrice);
      updateBid(bidPrice);
    } else if (decision == PlaceDecision.PLACE_ASK_ONLY) {
      log("engine[ - , " + askPrice + "]: order");
      orderPlacer.recordPrices(bidPrice, askPrice);
      updateAsk(askPrice);
    } else if (decision == PlaceDecision.PLACE_BID_FIRST) {
      log("engine[" + bidPrice + ", " + askPrice + "]: orders");
      orderPlacer.recordPrices(bidPrice, askPrice);
      // The order matters: if updateBid moves state to COMPLETED or FAILED, updateAsk returns at
      // its own WORKING check and sends nothing.
      updateBid(bidPrice);
      updateAsk(askPrice);
    } else if (decision == PlaceDecision.PLACE_ASK_FIRST) {
      log("engine[" + bidPrice + ", " + askPrice + "]: orders");
      orderPlacer.recordPrices(bidPrice, askPrice);
      updateAsk(askPrice);
      updateBid(bidPrice);
    } else {
      log("engine[" + bidPrice + ", " + askPrice + "]: ignored");
    }
  }

  /**
   * Single-side version of placeOrders. The returned decision, not the side argument, chooses
   * which order is updated; any decision other than PLACE_BID_ONLY or PLACE_ASK_ONLY is ignored.
   */
  void placeOrder(PriceSide side, double price) {
    if (state != OrderState.WORKING) {
        return;
    }
    PlaceDecision decision = orderPlacer.decideSide(side, price);
    
    if (decision == PlaceDecision.PLACE_BID_ONLY) {
      log("engine[" + side + ", " + price + "]: order");
      orderPlacer.recordSide(side, price);
      updateBid(price);
    } else if (decision == PlaceDecision.PLACE_ASK_ONLY) {
      log("engine[" + side + ", " + price + "]: order");
      orderPlacer.recordSide(side, price);
      updateAsk(price);
    } else {
      log("engine[" + side + ", " + price + "]: ignored");
    }
  }

  /**
   * Moves the buy order to bidPrice. With no bid or a fully filled one, a new order is placed for
   * the remaining quantity; otherwise the existing order is replaced, unless its price already
   * equals bidPrice. Zero remaining quantity completes the strategy, and a null entry or a refused
   * first placement fails it. A market-closed rejection only forgets the bid, so a later price can
   * place again.
   */
  private void updateBid(double bidPrice) {
    if (state != OrderState.WORKING)
        return;
    try {
      StrategyParams params = context;
      if (params == null) {
        state = OrderState.FAILED;
        cancelAll();
        notifier.forwardFailure(new StrategyDescriptorException());
        return;
      }
      int remaining = orderQuantities.remainingBid();
      // Zero ends the whole strategy, and cancelAll also withdraws the ask, not only the bid.
      if (remaining == 0) {
        state = OrderState.COMPLETED;
        cancelAll();
        notifier.forwardCancelFailure(new BidQuantityCompletedEvent());
        return;
      }
      Side orderSide = Side.BUY;
      Contract contract = params.getBidQuote();
      MultiLegOrder entry = engine.createEntry(orderSide, remaining, contract, bidPrice);
      if (entry == null) {
        state = OrderState.FAILED;
        FailureResult failure = engine.getTargetListener();
        cancelAll();
        notifier.forwardFailure(failure);
        return;
      }
      CVSOrder placed = null;
      // A bid with nothing left to fill is treated the same as no bid, so a fresh order is placed
      // instead of a replace.
      if ((pendingBid == null) || (pendingBid.getRemainingQty() == 0)) {
        notifier.forwardEntry(PriceSide.BID, entry);
        placed = engine.placeOrder(entry);
        notifier.forwardOrderRejected(PriceSide.BID, placed, engine.getTarget());
        if (placed == null) {
          FailureResult failure = engine.getTargetListener();
          // A rejection because the book is closed is not fatal: the bid is dropped and state
          // stays WORKING.
          if (isMarketClosed(failure)) {
            log("engine: BID rejected - market closed");
            pendingBid = null;
            return;
          }
          state = OrderState.FAILED;
          cancelAll();
          notifier.forwardFailure(failure);
          return;
        }
      } else {
        // Double.compare tests exact equality and treats NaN as equal to NaN, so an unchanged
        // price sends nothing.
        if (Double.compare(pendingBid.getPrice(), bidPrice) == 0) {
          return;
        }
        // prepareReplace may block this thread for up to 10 s while the order is pending. Its
        // result says whether to refresh pendingBid from OrdersMonitor, send a replace, or both.
        ReplaceAction action = prepareReplace(pendingBid.getThisOrderId());
        boolean replace = ((action == ReplaceAction.DO_REPLACE) || 
          (action == ReplaceAction.DO_UPDATE_AND_REPLACE));
        if ((action == ReplaceAction.DO_UPDATE) ||
          (action == ReplaceAction.DO_UPDATE_AND_REPLACE)) {
          CVSOrder previous = pendingBid;
          pendingBid = refreshOrder(pendingBid);
          // Identity comparison: refreshOrder returns the same instance when OrdersMonitor holds
          // nothing newer, and only a new instance is recorded and announced.
          if (previous != pendingBid) {
            cacheTracker.recordBid(pendingBid);
            orderQuantities.updateFilledBid(cacheTracker.getBidHistory());
            notifier.forwardOrderUpdated(PriceSide.BID, pendingBid, 
                  TriggerSource.FIRED_AT_UPDATE_FROM_CACHE);
          }
        }
        if (replace) {
          notifier.forwardOrderPlaced(PriceSide.BID, pendingBid, entry);
          placed = engine.replaceOrder(pendingBid, entry);
          notifier.forwardOrderReplaced(PriceSide.BID, pendingBid, placed, engine.getTarget());
        }
        // placed is null either because the replace was refused or because no replace was
        // attempted, for example when the order is no longer workable. In both cases the code
        // falls through to a fresh placement unless the refreshed order still has quantity left.
        if (placed == null) {
          if (isMarketClosed(engine.getTargetListener())) {
            log("engine: BID rejected - market closed");
            pendingBid = null;
            return;
          }
          // After a refused replace the order is read again. If it has since filled completely, a
          // new order is placed for whatever the strategy still needs; if it still has quantity,
          // the old order is kept and the method returns.
          if (replace) {
            CVSOrder previous = pendingBid;
            pendingBid = refreshOrder(pendingBid);
            if (pendingBid.getRemainingQty() == 0) {
              replace = false;
            }
            if (previous != pendingBid) {
              cacheTracker.recordBid(pendingBid);
              orderQuantities.updateFilledBid(cacheTracker.getBidHistory());
              notifier.forwardOrderUpdated(PriceSide.BID, pendingBid, 
                      TriggerSource.FIRED_AT_UPDATE_FROM_CACHE);
            }
          }
          if (replace) {
            return;
          }
          // Read again because fills recorded above can lower the remaining quantity. For example,
          // with an entry for 10 and 4 filled since, refreshed is 6, and a new entry for 6 is
          // built.
          int refreshed = orderQuantities.remainingBid();
          if (refreshed == 0) {
            state = OrderState.COMPLETED;
            cancelAll();
            notifier.forwardCancelFailure(new BidQuantityCompletedEvent());
            return;
          }
          if (refreshed != entry.getCurrentLegQuantity()) {
            entry = engine.createEntry(orderSide, refreshed, contract, bidPrice);
            if (entry == null) {
              state = OrderState.FAILED;
              FailureResult failure = engine.getTargetListener();
              cancelAll();
              notifier.forwardFailure(failure);
              return;
            }
          }
          notifier.forwardEntry(PriceSide.BID, entry);
          placed = engine.placeOrder(entry);
          notifier.forwardOrderRejected(PriceSide.BID, placed, engine.getTarget());
          if (placed == null) {
            if (isMarketClosed(engine.getTargetListener())) {
              log("engine: BID rejected - market closed");
              pendingBid = null;
              return;
            }
          }
        }
      } 
      // Every successful placement or replace reaches this block. Recording the order before
      // updateFilledBid keeps the filled total in step with the order now held in pendingBid.
      if (placed != null) {
        pendingBid = placed;
        orderSync.trackOrder(PriceSide.BID, placed);
        cacheTracker.recordBid(placed);
        orderQuantities.updateFilledBid(cacheTracker.getBidHistory());
        notifier.forwardOrderUpdated(PriceSide.BID, placed, 
              TriggerSource.FIRED_AT_REPLACE_ACTION);
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "MM - orders - update for new bid");
      state = OrderState.FAILED;
      cancelAll();
      notifier.forwardFailure(new ExceptionResult(ex));
    }
  }

  /**
   * Sell-side mirror of updateBid, with the same steps, outcomes and early returns, using
   * Side.SELL, remainingAsk, the ask history and AskQuantityCompletedEvent.
   */
  private void updateAsk(double askPrice) {
    if (state != OrderState.WORKING) {
      return;
    }
    try {
      StrategyParams params = context;
      if (params == null) {
        state = OrderState.FAILED;
        cancelAll();
        notifier.forwardFailure(new StrategyDescriptorException());
        return;
      }
      int remaining = orderQuantities.remainingAsk();
      if (remaining == 0) {
        state = OrderState.COMPLETED;
        cancelAll();
        notifier.forwardCancelFailure(new AskQuantityCompletedEvent());
        return;
      }
      Side orderSide = Side.SELL;
      Contract contract = params.getBidQuote();
      MultiLegOrder entry = engine.createEntry(orderSide, remaining, contract, askPrice);
      if (entry == null) {
        state = OrderState.FAILED;
        FailureResult failure = engine.getTargetListener();
        cancelAll();
        notifier.forwardFailure(failure);
        return;
      }
      CVSOrder placed = null;
      // An ask with nothing left to fill is treated as no ask, so a fresh order is placed.
      if ((pendingAsk == null) || (pendingAsk.getRemainingQty() == 0)) {
        notifier.forwardEntry(PriceSide.ASK, entry);
        placed = engine.placeOrder(entry);
        notifier.forwardOrderRejected(PriceSide.ASK, placed, engine.getTarget());
        if (placed == null) {
          FailureResult failure = engine.getTargetListener();
          if (isMarketClosed(failure)) {
            log("engine: ASK rejected - market closed");
            pendingAsk = null;
            return;
          }
          state = OrderState.FAILED;
          cancelAll();
          notifier.forwardFailure(failure);
          return;
        }
      } else {
        if (Double.compare(pendingAsk.getPrice(), askPrice) == 0) {
          return;
        }
        // May block for up to 10 s; see prepareReplace.
        ReplaceAction action = prepareReplace(pendingAsk.getThisOrderId());
        boolean replace = ((action == ReplaceAction.DO_REPLACE) || 
            (action == ReplaceAction.DO_UPDATE_AND_REPLACE));
        if ((action == ReplaceAction.DO_UPDATE) ||
          (action == ReplaceAction.DO_UPDATE_AND_REPLACE)) {
          CVSOrder previous = pendingAsk;
          pendingAsk = refreshOrder(pendingAsk);
          if (previous != pendingAsk) {
            cacheTracker.recordAsk(pendingAsk);
            orderQuantities.updateFilledAsk(cacheTracker.getAskHistory());
            notifier.forwardOrderUpdated(PriceSide.ASK, pendingAsk, 
                        TriggerSource.FIRED_AT_UPDATE_FROM_CACHE);
          }
        }
        if (replace) {
          notifier.forwardOrderPlaced(PriceSide.ASK, pendingAsk, entry);
          placed = engine.replaceOrder(pendingAsk, entry);
          notifier.forwardOrderReplaced(PriceSide.ASK, pendingAsk, placed, engine.getTarget());
        }
        if (placed == null) {
          if (isMarketClosed(engine.getTargetListener())) {
            log("engine: ASK rejected - market closed");
            pendingAsk = null;
            return;
          }
          if (replace) {
            CVSOrder previous = pendingAsk;
            pendingAsk = refreshOrder(pendingAsk);
            if (pendingAsk.getRemainingQty() == 0) {
              replace = false;
            }
            if (previous != pendingAsk) {
              cacheTracker.recordAsk(pendingAsk);
              orderQuantities.updateFilledAsk(cacheTracker.getAskHistory());
              notifier.forwardOrderUpdated(PriceSide.ASK, pendingAsk, 
                      TriggerSource.FIRED_AT_UPDATE_FROM_CACHE);
            }
          }
          if (replace) {
            return;
          }
          // Read again after the refresh above, for the same reason as in updateBid.
          int refreshed = orderQuantities.remainingAsk();
          if (refreshed == 0) {
            state = OrderState.COMPLETED;
            cancelAll();
            notifier.forwardCancelFailure(new AskQuantityCompletedEvent());
            return;
          }
          if (refreshed != entry.getCurrentLegQuantity()) {
            entry = engine.createEntry(orderSide, refreshed, contract, askPrice);
            if (entry == null) {
              state = OrderState.FAILED;
              FailureResult failure = engine.getTargetListener();
              cancelAll();
              notifier.forwardFailure(failure);
              return;
            }
          }
          notifier.forwardEntry(PriceSide.ASK, entry);
          placed = engine.placeOrder(entry);
          notifier.forwardOrderRejected(PriceSide.ASK, placed, engine.getTarget());
          if (placed == null) {
            if (isMarketClosed(engine.getTargetListener())) {
              log("engine: ASK rejected - market closed");
              pendingAsk = null;
              return;
            }
          }
        }
      }
      if (placed != null) {
        pendingAsk = placed;
        orderSync.trackOrder(PriceSide.ASK, placed);
        cacheTracker.recordAsk(placed);
        orderQuantities.updateFilledAsk(cacheTracker.getAskHistory());
        notifier.forwardOrderUpdated(PriceSide.ASK, placed, 
          TriggerSource.FIRED_AT_REPLACE_ACTION);
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "MM - orders - update for new ask");
      state = OrderState.FAILED;
      cancelAll();
      notifier.forwardFailure(new ExceptionResult(ex));
    }
  }

  /**
   * Records the reported bid, recomputes the filled bid total from the whole history, and compares
   * the totals before and after. A rejected order while WORKING fails the strategy, unless the
   * book is closed, in which case only pendingBid is cleared. When the total changed, reaching the
   * bid limit completes the strategy; otherwise a fully filled order is followed by a new bid
   * through updateBid.
   */
  private void onBidFilledChanged(CVSOrder order, TriggerSource trigger) {
    try {
      cacheTracker.recordBid(order);
      int before = orderQuantities.getFilledBid();
      orderQuantities.updateFilledBid(cacheTracker.getBidHistory());
      int after = orderQuantities.getFilledBid();
      notifier.forwardOrderUpdated(PriceSide.BID, order, trigger);
      if (order.getState() == OrderStatus.REJECTED) {
        if (state == OrderState.WORKING) {
          if (isBookClosed(order)) {
            log("engine: BID rejected - market closed");
            pendingBid = null;
            return;
          }
          state = OrderState.FAILED;
          cancelAll();
          notifier.forwardFailure(new OrderRejectedException(engine.getAccount(), order));
          return;
        } 
      }
      if (after != before) {
        if (state == OrderState.WORKING) {
          int limit = orderQuantities.getBidLimit();
          // A limit of -1 never completes the side here. With a limit of 100 and a total moving
          // from 90 to 100, the side completes and both orders are cancelled.
          if ((limit != -1) && (after >= limit)) {
            state = OrderState.COMPLETED;
            cancelAll();
            notifier.forwardCancelFailure(new BidQuantityCompletedEvent());
          } else if (order.getRemainingQty() == 0) {
            // The new bid reuses the filled order's own price, so the strategy keeps quoting that
            // level until placeOrders or placeOrder moves it.
            double price = order.getPrice();
            log("engine[" + price + ", - ]: bid order after fill");
            updateBid(price);
          }
        }
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "MM - orders - bid filled quantity changed");
      state = OrderState.FAILED;
      notifier.forwardFailure(new ExceptionResult(ex));
    }
  }

  /**
   * Sell-side mirror of onBidFilledChanged, using the ask limit, the ask history and
   * AskQuantityCompletedEvent.
   */
  private void onAskFilledChanged(CVSOrder order, TriggerSource trigger) {
    try {
      cacheTracker.recordAsk(order);
      int before = orderQuantities.getFilledAsk();
      orderQuantities.updateFilledAsk(cacheTracker.getAskHistory());
      int after = orderQuantities.getFilledAsk();
      notifier.forwardOrderUpdated(PriceSide.ASK, order, trigger);
      if (order.getState() == OrderStatus.REJECTED) {
        if (state == OrderState.WORKING) {
          if (isBookClosed(order)) {
            log("engine: ASK rejected - market closed");
            pendingAsk = null;
            return;
          }
          state = OrderState.FAILED;
          cancelAll();
          notifier.forwardFailure(new OrderRejectedException(engine.getAccount(), order));
          return;
        }
      }
      if (after != before) {
        if (state == OrderState.WORKING) {
          int limit = orderQuantities.getAskLimit();
          if ((limit != -1) && (after >= limit)) {
            state = OrderState.COMPLETED;
            cancelAll();
            notifier.forwardCancelFailure(new AskQuantityCompletedEvent());
          } else if (order.getRemainingQty() == 0) {
            double price = order.getPrice();
            log("engine[" + price + ", - ]: ask order after fill");
            updateAsk(price);
          }
        }
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "MM - orders - ask filled quantity changed");
      state = OrderState.FAILED;
      notifier.forwardFailure(new ExceptionResult(ex));
    }
  }

  /**
   * The reported order replaces pendingBid or pendingAsk only when its id matches the current one.
   * An update for an older, replaced order still counts toward fills but does not displace the
   * live order. Any side other than BID is handled as ASK.
   */
  final void onOrderFilledQuantityChanged(PriceSide side, CVSOrder order, TriggerSource trigger) {
    try {
      if (side == PriceSide.BID) {
        if ((pendingBid != null) && (pendingBid.getThisOrderId().equals(order.getThisOrderId()))) {
          pendingBid = order;
        }
        onBidFilledChanged(order, trigger);
      } else {
        if ((pendingAsk != null) && (pendingAsk.getThisOrderId().equals(order.getThisOrderId()))) {
          pendingAsk = order;
        }
        onAskFilledChanged(order, trigger);
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "MM - orders - filled quantity changed");
      state = OrderState.FAILED;
      notifier.forwardFailure(new ExceptionResult(ex));
    }
  }

  /**
   * Only forwards the fill to listeners; fill totals change through onOrderFilledQuantityChanged,
   * not here.
   */
  final void notifyOrderFilled(PriceSide side, CVSOrder order, FilledOrder fill, TriggerSource trigger) {
    try {
      notifier.forwardOrderFilled(side, order, fill, trigger);
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "MM - orders - order filled");
      state = OrderState.FAILED;
      notifier.forwardFailure(new ExceptionResult(ex));
    }
  }

  /**
   * Handles the bid and then the ask, clearing each field once it has been handled. For each
   * order, prepareCancel may wait up to 10 s for a pending state to settle, and the order is read
   * again if that wait happened. cancelOrder is sent only when the order is still active and has
   * quantity left. Errors are reported but not rethrown, so callers on their way to FAILED or
   * COMPLETED still finish their own steps.
   */
  private void cancelAll() {
    log("engine: cancel");
    try {
      if (pendingBid != null) {
        CancelAction action = prepareCancel(pendingBid.getThisOrderId());
        boolean cancel = (action == CancelAction.DO_CANCEL) || 
            (action == CancelAction.DO_UPDATE_AND_CANCEL);
        if ((action == CancelAction.DO_UPDATE) ||
            (action == CancelAction.DO_UPDATE_AND_CANCEL)) {
          CVSOrder previous = pendingBid;
          pendingBid = refreshOrder(pendingBid);
          if (previous != pendingBid) {
            cacheTracker.recordBid(pendingBid);
            orderQuantities.updateFilledBid(cacheTracker.getBidHistory());
            notifier.forwardOrderUpdated(PriceSide.BID, pendingBid, 
                  TriggerSource.FIRED_AT_STRATEGY_CANCEL);
          }
        }
        if (cancel) {
          // A fully filled order gets no cancel request, but it is still forgotten below.
          if (pendingBid.getRemainingQty() > 0) {
              notifier.forwardOrderUpdate(PriceSide.BID, pendingBid);
              engine.cancelOrder(pendingBid);
              notifier.forwardOrderFailure(PriceSide.BID, pendingBid, engine.getTarget());
          }
        } 
        pendingBid = null;
      }
      if (pendingAsk != null) {
        CancelAction action = prepareCancel(pendingAsk.getThisOrderId());
        boolean cancel = (action == CancelAction.DO_CANCEL) || 
            (action == CancelAction.DO_UPDATE_AND_CANCEL);
        if ((action == CancelAction.DO_UPDATE) ||
            (action == CancelAction.DO_UPDATE_AND_CANCEL)) {
          CVSOrder previous = pendingAsk;
          pendingAsk = refreshOrder(pendingAsk);
          if (previous != pendingAsk) {
            cacheTracker.recordAsk(pendingAsk);
            orderQuantities.updateFilledAsk(cacheTracker.getAskHistory());
            notifier.forwardOrderUpdated(PriceSide.ASK, pendingAsk, 
                  TriggerSource.FIRED_AT_STRATEGY_CANCEL);
          }
        }
        if (cancel) {
          if (pendingAsk.getRemainingQty() > 0) {
              notifier.forwardOrderUpdate(PriceSide.ASK, pendingAsk);
              engine.cancelOrder(pendingAsk);
              notifier.forwardOrderFailure(PriceSide.ASK, pendingAsk, engine.getTarget());
          }
        }
        pendingAsk = null;
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "MM - orders - cancel all");
    }
  }
	
  /**
   * Only a WORKING strategy reacts. It is suspended without cancelling orders, and listeners get
   * an event carrying the account's provider name and description.
   */
  void handleAccountUnavailable(AccountDescription account) {
    log("engine: account unavailable");
    if (state != OrderState.WORKING) {
      return;
    }
    try {
      state = OrderState.SUSPENDED;
      notifier.forwardEvent(new AccountNotAvailableException(account
          .getProvider().name(), account.toString()));
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "MM - orders - account unavailable");
    }
  }

  /**
   * Looks the order up with findOrder, then with getMonitored, and classifies it. A workable and
   * pending order is polled on the calling thread every 1 ms for up to 10 s. If any polling
   * happened, the result is DO_UPDATE_AND_REPLACE when the order is still workable and DO_UPDATE
   * when it is not. Without polling, a workable order gives DO_REPLACE; an unknown order, a
   * non-workable one or any error gives DO_NOTHING.
   */
  private ReplaceAction prepareReplace(String orderId) {
    ReplaceAction action = ReplaceAction.DO_NOTHING;
    try {
      CVSOrder order = orderSync.findOrder(orderId);
      if (order == null) {
        order = orderSync.getMonitored(orderId);
      }
      if (order != null) {
        boolean loop = false;
        boolean workable = OrderStatusHelper.isWorkable(order);
        boolean pending = OrderStatusHelper.isPending(order);
        if (workable && pending) {
          // wait up to 10 s for the pending state to settle
          long deadline = System.currentTimeMillis() + 10000L;
          // The loop exits when the state settles, the order disappears (both flags false), the
          // deadline passes or sleep is interrupted. loop records that at least one poll ran,
          // since the deadline cannot pass before the first poll.
          while (workable && pending) {
            if (System.currentTimeMillis() > deadline) {
              break;
            }
            try {
              Thread.sleep(1L);
            } catch (Throwable ignore) {
              break;
            }
            order = orderSync.findOrder(orderId);
            if (order == null) {
              order = orderSync.getMonitored(orderId);
            }
            if (order != null) {
              workable = OrderStatusHelper.isWorkable(order);
              pending = OrderStatusHelper.isPending(order);
            } else {
              pending = false;
              workable = false;
            }
            loop = true;
          }
        }
        if (loop) {
          if (workable) {
            action = ReplaceAction.DO_UPDATE_AND_REPLACE;
          } else {
            action = ReplaceAction.DO_UPDATE;
          }
        } else if (workable) {
          action = ReplaceAction.DO_REPLACE;
        } else {
          action = ReplaceAction.DO_NOTHING;
        }
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "MM - orders - prepare to replace: " + orderId);
    }
    return action;
  }

  /**
   * Uses the same lookup and polling as prepareReplace, but tests isPendingOrActive instead of
   * isWorkable. It gives DO_UPDATE_AND_CANCEL, DO_UPDATE, DO_CANCEL or DO_NOTHING in the matching
   * cases.
   */
  private CancelAction prepareCancel(String orderId) {
    CancelAction action = CancelAction.DO_NOTHING;
    try {
      CVSOrder order = orderSync.findOrder(orderId);
      if (order == null) {
        order = orderSync.getMonitored(orderId);
      }
      if (order != null) {
        boolean loop = false;
        boolean active = OrderStatusHelper.isPendingOrActive(order);
        boolean pending = OrderStatusHelper.isPending(order);
        if (active && pending) {
          // wait up to 10 s for the pending state to settle
          long deadline = System.currentTimeMillis() + 10000L;
          while (active && pending) {
            if (System.currentTimeMillis() > deadline) {
              break;
            }
            try {
              Thread.sleep(1L);
            } catch (Throwable ignore) {
              break;
            }
            order = orderSync.findOrder(orderId);
            if (order == null) {
              order = orderSync.getMonitored(orderId);
            }
            if (order != null) {
              active = OrderStatusHelper.isPendingOrActive(order);
              pending = OrderStatusHelper.isPending(order);
            } else {
              pending = false;
              active = false;
            }
            loop = true;
          }
        }
        if (loop) {
          if (active) {
            action = CancelAction.DO_UPDATE_AND_CANCEL;
          } else {
            action = CancelAction.DO_UPDATE;
          }
        } else if (active) {
          action = CancelAction.DO_CANCEL;
        } else {
          action = CancelAction.DO_NOTHING;
        }
      }
    } catch (Throwable ex) {
      ErrorReporter.report(ex, getClass(), "MM - orders - prepare to cancel: " + orderId);
    }
    return action;
  }

  /**
   * Returns the newer instance OrdersMonitor holds under the same id, or the argument itself, so
   * callers detect a change by identity. Unlike prepareReplace, it does not consult getMonitored.
   */
  private CVSOrder refreshOrder(CVSOrder order) {
    CVSOrder replacement = orderSync.findOrder(order.getThisOrderId());
    if (replacement != null) {
      return replacement;
    }
    return order;
  }

  /**
   * Finds the current instance of order, polling every 1 ms for up to 5 s if OrdersMonitor does
   * not have it yet; if it is still missing, the old instance is returned. When the found instance
   * differs, its status has changed, and it is PENDING_CANCEL or CANCELED with a REPLACING_ORDER
   * tag, the tagged order is returned instead. Errors, including an interrupted sleep, are
   * reported, and the best result found so far is kept.
   */
  private CVSOrder refreshOrderAtResume(CVSOrder order) {
    if (order == null) {
      return null;
    }
    CVSOrder refreshed = order;
    try {
      CVSOrder match = orderSync.findOrder(order.getThisOrderId());
      if (match == null) {
        // wait up to 5 s for the order to show up in the monitor
        long deadline = System.currentTimeMillis() + 5000L;
        do {
          if (System.currentTimeMillis() >= deadline) {
            break;
          }
          Thread.sleep(1L);
          match = orderSync.findOrder(order.getThisOrderId());
        } while (match == null);
      }
      if ((match != null) && (match != order)) {
        refreshed = match;
        if (match.getState() != order.getState()) {
          CVSOrder replacement = null;
          if (match.getTag(OrderLinkType.REPLACING_ORDER) != null) {
            String replacementId = null;
            if (match.getState() == OrderStatus.PENDING_CANCEL) {
              replacementId = match.getTag(OrderLinkType.REPLACING_ORDER);
            }
            if (match.getState() == OrderStatus.CANCELED) {
              replacementId = match.getTag(OrderLinkType.REPLACING_ORDER);
            }
            if (replacementId != null) {
              replacement = orderSync.findOrder(replacementId);
            }
          }
          // If the tagged replacing order is not found, the refreshed original is returned.
          if (replacement != null) {
            refreshed = replacement;
          }
        }
      }
    } catch (Throwable ex) {
		ErrorReporter.report(ex, getClass(), "MM - update order at resume");
    }
    return refreshed;
  }
	
  /**
   * Returns the filled total for the side, not a number of orders; any side other than BID reads
   * the ask total.
   */
  public int getOrderCount(PriceSide side) {
    return side == PriceSide.BID ? 
        orderQuantities.getFilledBid() : orderQuantities.getFilledAsk();
  }
	
  /**
   * Returns the filled quantity recorded for one order id on the given side; any side other than
   * BID reads the ask records.
   */
  public int countOrders(String orderId, PriceSide side) {
    return side == PriceSide.BID ? 
        orderQuantities.getFilledBidQty(orderId) : orderQuantities.getFilledAskQty(orderId);
  }

  final void log(String message) {
    MessageListener local = logger;
    if (local == null) {
      return;
    }
    local.log(message);
  }

  /**
   * Only limits and the placement interval change. The context field is not replaced, so currency,
   * label and quote contracts still come from the parameters given at construction.
   */
  public void updateContext(StrategyParams refreshed) {
    orderQuantities.refreshLimits(refreshed);
    orderPlacer.updateInterval(refreshed);
  }

  /**
   * A REJECTED order counts as market closed when its getOrderType text, compared in lower case,
   * contains "book is closed". Any other status, null text or a null order gives false.
   */
  private boolean isBookClosed(CVSOrder order) {
    if (order == null) {
      return false;
    }
    if (order.getState() == OrderStatus.REJECTED) {
      String detail = order.getOrderType();
      if (detail != null) {
        String normalized = detail.toLowerCase();
        if (normalized.contains("book is closed")) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Only an OrderRejectedException can signal a closed market, and its order goes through
   * isBookClosed. A null failure or any other type gives false, which the first placement in
   * updateBid and updateAsk treats as fatal.
   */
  private boolean isMarketClosed(FailureResult failure) {
    if (failure == null) {
      return false;
    }
    if (failure instanceof OrderRejectedException) {
      OrderRejectedException rejection = (OrderRejectedException)failure;
      return isBookClosed(rejection.getOrder());
    }
    return false;
  }
}
