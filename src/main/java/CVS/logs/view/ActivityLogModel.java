/*
 * Keeps a list of log entries built from the order activities of every strategy that the strategy
 * service reports, and tells one listener about changes. The constructor and onStrategiesChanged
 * subscribe to each strategy and call rebuildEvents, which replays all current activities sorted
 * by time. After that, onActivity adds entries one at a time. Each activity type goes to a handler
 * that formats the order through AuditEventBuilder, trims the text, appends a LogEntry and calls
 * onEvent. The guard, locked on this instance, and latestSeqNo keep a replay and live activity
 * from running at once and stop a replayed activity from being logged again.
 */
package CVS.logs.view;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.contract.PriceCodec;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderStatus;
import CVS.order.Side;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryFactory;
import CVS.order.log.AuditEventBuilder;
import CVS.order.log.ParamMap;
import CVS.collections.ObjectListView;
import CVS.order.log.StyledLogDocument;
import CVS.orderentry2.AccountDescription;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.marketmaking.schedule.EngineState;
import CVS.marketmaking.schedule.PriceType;
import CVS.marketmaking.schedule.SizeType;
import CVS.marketmaking.schedule.Strategy;
import CVS.marketmaking.schedule.StrategyListener;
import CVS.marketmaking.schedule.StrategyListener2;
import CVS.marketmaking.schedule.StrategyParams;
import CVS.marketmaking.schedule.StrategyService;
import CVS.trading.status.activity.Activity;
import CVS.trading.status.activity.CanceledActivity;
import CVS.trading.status.activity.ChangedActivity;
import CVS.trading.status.activity.FilledActivity;
import CVS.trading.status.activity.PlacedActivity;
import CVS.trading.status.activity.ReplacedActivity;
import CVS.util.ErrorReporter;
import CVS.util.KeyedSemaphore;
import CVS.util.Sorter;

import javax.swing.text.SimpleAttributeSet;

/**
 * Provides logging activity of scrollable log panel
 * <p>
 * Responds to actions defined in activity classes
 * Formats result for local table usage
 *
 */
class ActivityLogModel extends LifecycleObject implements StrategyListener, StrategyListener2 {

    /**
     * a borrowed list of the engines that will be providing the newsfeed
     */
    private ObjectList sources;
    /**
     * Entries in the order they were appended; rebuildEvents clears and refills it, and the
     * handlers append to it.
     */
    private ObjectList events;
    /**
     * Locked with this model as key for the whole of onActivity and rebuildEvents, so live and
     * replayed activities are not processed at the same time.
     */
    private KeyedSemaphore guard;

    private ActivityListener listener;
    /**
     * Highest activity id processed so far, -1 before any; onActivity ignores ids at or below it,
     * so an activity already replayed or delivered twice is logged once.
     */
    private int latestSeqNo;

    /**
     * Subscribes to the service before reading its strategy list, then listens to each strategy
     * and replays their activities; the replay calls the listener's onRefresh and onEvent, so the
     * listener must accept calls during construction.
     */
    public ActivityLogModel(ActivityListener model) {
        listener = model;
        sources = new ObjectList();
        events = new ObjectList();
        guard = new KeyedSemaphore();
        latestSeqNo = -1;

        StrategyService.getInstance().addListener(this);
        // sources is also the monitor that onStrategiesChanged, release and rebuildEvents hold
        // while walking the list.
        synchronized (sources) {
            sources.addAll(StrategyService.getInstance().getStrategies());
            for (int s = 0; s < sources.size(); s++) {
                Strategy strategy = (Strategy) sources.get(s);
                strategy.addListener(this);
            }
        }
        // The first replay fills events and sets latestSeqNo before any live activity is accepted
        // under the guard.
        rebuildEvents();
    } // ActivityLogModel

    @Override
    public void release() {
        // Unhooks from the service and every strategy before releasing the lists; listener is
        // cleared last, so handlers still running afterwards notify no one.
        StrategyService.getInstance().removeListener(this);
        synchronized (sources) {
            for (int s = 0; s < sources.size(); s++) {
                Strategy strategy = (Strategy) sources.get(s);
                strategy.removeListener(this);
            }
            sources.release();
        }
        events.release();
        listener = null;
    } // release


    /**
     * Handle a status update of order
     *
     * @param strategy engine that will be monitored for activity
     * @param item new activity entity
     */
    @Override
    public void onActivity(Strategy strategy, Activity item) {
        // A null activity is dropped before the lock is taken.
        if (item == null) return;
        guard.lock(this);
        try {
            // Example: with latestSeqNo 5, an activity with id 5 is dropped, while one with id 7
            // is handled and raises latestSeqNo to 7.
            if (latestSeqNo < item.getId()) {
                latestSeqNo = item.getId();

                // Only the five listed activity types produce entries; any other subclass only
                // advances latestSeqNo.
                if (item instanceof PlacedActivity) {
                    onNewOrderActivity((PlacedActivity) item);
                } else if (item instanceof ReplacedActivity) {
                    onOrderReplacedActivity((ReplacedActivity) item);
                } else if (item instanceof CanceledActivity) {
                    addOrderCanceledEvent((CanceledActivity) item);
                } else if (item instanceof ChangedActivity) {
                    addOrderChangedEvent((ChangedActivity) item);
                } else if (item instanceof FilledActivity) {
                    addOrderFilledEvent((FilledActivity) item);
                }
            }

        } catch (Throwable error) {
            // Errors are reported, not thrown, so the unlock below still runs and the guard is not
            // left held.
            ErrorReporter.report(error, this.getClass(), "MM - log data - new activity");
        }
        guard.unlock(this);
    } // onActivity


    @Override
    public void onStatusChanged(Strategy strategy, EngineState before, EngineState after) {
        // nothing here is important for log
    }

    @Override
    public void onPriceChanged(Strategy strategy, PriceType type) {
        // nothing here is important for log
    }

    @Override
    public void onValueChanged(Strategy strategy, SizeType type) {

        // nothing here is important for log
    }

    @Override
    public void onStrategiesChanged() {
        // Rebinds to the service's current strategies: every old strategy is unsubscribed before
        // the list is cleared, so none keeps calling this model, and then the log is rebuilt from
        // the new set.
        try {
            synchronized (sources) {
                for (int s = 0; s < sources.size(); s++) {
                    Strategy strategy = (Strategy) sources.get(s);
                    strategy.removeListener(this);
                }
                sources.clear();

                sources.addAll(StrategyService.getInstance().getStrategies());
                for (int s = 0; s < sources.size(); s++) {
                    Strategy strategy = (Strategy) sources.get(s);
                    strategy.addListener(this);
                }
            }
            this.rebuildEvents();
            ActivityListener listener = this.listener;
            if (listener != null) {
                listener.onRefresh();
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - log table model - update");
        }
    } // onStrategiesChanged

    ///////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * On a placed activity creates a new order event
     *
     * @param activity order placed
     */
    private void onNewOrderActivity(PlacedActivity activity) {
        addNewOrderEvent(activity.getStrategy(), activity.getOrder());
    }

    /**
     * Logs under the replacement order, passing the order being replaced as the second argument.
     */
    private void onOrderReplacedActivity(ReplacedActivity item) {
        addOrderReplacedEvent(item.getStrategy(), item.getReplacement(), item.getOrder());
    }

    /**
     * Logs one entry for a placed order, picking the AuditEventBuilder message by the order's
     * current status.
     */
    private void addNewOrderEvent(StrategyParams engine, CVSOrder order) {
        try {
            if (order == null) {
                return;
            }
            // This entry-form copy of the order is built every time but only read for PENDING_NEW.
            MultiLegOrder entryOrder = OrderEntryFactory.buildOrder(order.getAccountRef(), order.getSide(), order.getQuantity(), order.getInstrument(), order.getPrice(), order.getOrderKind(), Double.NaN);
            OrderStatus status = order.getState();
            TradingMode mode = order.getAccountRef().getTradingMode();
            // simulate is true for every trading mode other than LIVE.
            boolean simulate = true;
            if (mode == TradingMode.LIVE) {
                simulate = false;
            }
            // create event log variables
            String id = order.getOrderId();
            Side side = order.getSide();
            // The time stored is when the entry is made, not the activity's own time, so entries
            // produced in one rebuildEvents pass all carry the time of that pass.
            long timestamp = System.currentTimeMillis();

            AccountDescription account = order.getAccountRef();
            ParamMap colorScheme = null;
            // A status matches at most one of these checks, so at most one builder runs; a
            // canceled order seen at placement gets the cancel message.
            if (status == OrderStatus.NEW_ORDER) {
                colorScheme = AuditEventBuilder.orderPlaced(account, order, simulate);
            }
            if (status == OrderStatus.PENDING_NEW) {
                colorScheme = AuditEventBuilder.buildOrderEntryPlacedMessage(account, entryOrder, mode);
            }
            // Filled and partially filled orders are not logged
            if (status == OrderStatus.FILLED) {
                // Filled and partly filled orders return before anything is formatted or appended.
                return;
            }
            if (status == OrderStatus.PARTIALLY_FILLED) {
                return;
            }
            // Cancel
            if (status == OrderStatus.CANCELED) {
                colorScheme = AuditEventBuilder.buildCancelEvent(account, order, mode, true);
            }
            // Rejected
            if (status == OrderStatus.REJECTED) {
                colorScheme = AuditEventBuilder.orderRejected(account, order, simulate);
            }
            StyledLogDocument logEvent = AuditEventBuilder.formatOrderEvent(colorScheme, new SimpleAttributeSet(), false);


            if (logEvent != null) {
                // The formatted text is split at its first " - ": the part before it is the
                // action, and the rest, including any later " - ", is the activity text. Text with
                // no " - " has no second part, and the resulting index error is caught and
                // reported below.
                String[] splitEvent = logEvent.toString().split(" - ", 2);
                String action = splitEvent[0];
                String activity = splitEvent[1];

                // The replacements run in this order: for example "x Status-Open" becomes "x :
                // Open", and the final " :" rule turns it into "x, Open"; the order's own "#id:"
                // tag, "Lifetime-" and "@LMT " are dropped.
                if (activity.contains("Status-")) {
                    activity = activity.replace("Status-", ": ");
                }
                if (activity.contains("#" + id + ":")) {
                    activity = activity.replace("#" + id + ":", "");
                }
                if (activity.contains("Lifetime-")) {
                    activity = activity.replace("Lifetime-", "");
                }
                if (activity.contains("@LMT ")) {
                    activity = activity.replace("@LMT ", "");
                }
                activity = activity.replace(" :", ",");

                // The entry is appended before the listener is told, so the listener can already
                // find it in the list.
                LogEntry entry = new LogEntry(engine);
                entry.fill(id, timestamp, action, side, activity);
                events.add(entry);

                // Copied to a local so that a concurrent release, which nulls the field, cannot
                // cause a null call between the check and the call.
                ActivityListener listener = this.listener;
                if (listener != null) {
                    listener.onEvent(entry);
                }
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - logs - event new order");
        }
    } // addNewOrderEvent

    /**
     * creates a new log event when order is replaced
     *
     * @param engine      strategy param
     * @param replaceWith new replacement order
     * @param current     current trading order
     */
    private void addOrderReplacedEvent(StrategyParams engine, CVSOrder replaceWith, CVSOrder current) {
        try {
            // Both orders are needed: the replacement supplies the id, side and text, and the
            // current order supplies only its id.
            if ((replaceWith == null) || (current == null)) {
                return;
            }
            // create event log variables
            String id = replaceWith.getOrderId();
            Side side = replaceWith.getSide();
            long timestamp = System.currentTimeMillis();

            double price = replaceWith.getPrice();
            String priceText = "";
            // A NaN price leaves the text empty, so the message shows a bare "@".
            if (!Double.isNaN(price)) {
                priceText = PriceCodec.formatPrice(replaceWith.getPriceFormatChar(), price);
            }
            // Puts the side in title case, e.g. a side printing as "BUY" gives "Buy".
            String sideStr = side.toString().toLowerCase();
            sideStr = sideStr.substring(0, 1).toUpperCase() + sideStr.substring(1);

            // Builds text of the form "Buy <qty> <instrument> @<price> <tif>, Replacing: #<old
            // id>" directly, without AuditEventBuilder.
            StringBuilder entryFill = new StringBuilder();
            entryFill.append(sideStr);
            entryFill.append(" ").append(replaceWith.getQuantity());        // order quantity &space;
            entryFill.append(" ").append(replaceWith.getInstrument().getName());  // Instrument Name
            entryFill.append(" @").append(priceText);                   // Price &
            entryFill.append(" ").append(replaceWith.getTimeInForce());     // Tif
            entryFill.append(", ").append("Replacing: #").append(current.getOrderId());   // order id

            String action = "Replacing Order";
            String subject = entryFill.toString();

            LogEntry entry = new LogEntry(engine);
            entry.fill(id, timestamp, action, side, subject);
            events.add(entry);

            ActivityListener listener = this.listener;
            if (listener != null) {
                listener.onEvent(entry);
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - logs - event order replaced");
        }
    } // addOrderReplacedEvent

    /**
     * creates a new log event when order is canceled
     *
     * @param activity canceled order activity
     */
    private void addOrderCanceledEvent(CanceledActivity activity) {
        try {
            // The cancel message is built before the status is checked, but a filled or partly
            // filled order still returns without an entry.
            StrategyParams engine = activity.getStrategy();
            CVSOrder order = activity.getOrder();
            if (order == null) return;

            TradingMode mode = order.getAccountRef().getTradingMode();
            // create event log variables
            String id = order.getOrderId();
            Side side = order.getSide();
            long timestamp = System.currentTimeMillis();

            // contents of order cancelled flow
            ParamMap colorScheme = AuditEventBuilder.buildCancelEvent(order.getAccountRef(), order, mode, true);
            // Filled and partially filled orders are not logged
            if (order.getState() == OrderStatus.FILLED) return;
            if (order.getState() == OrderStatus.PARTIALLY_FILLED) return;
            // Same split and clean-up as for a placed order.
            StyledLogDocument logEvent = AuditEventBuilder.formatOrderEvent(colorScheme, new SimpleAttributeSet(), false);

            if (logEvent != null) {
                String[] splitEvent = logEvent.toString().split(" - ", 2);
                String action = splitEvent[0];
                String activityType = splitEvent[1];

                if (activityType.contains("Status-")) {
                    activityType = activityType.replace("Status-", ": ");
                }
                if (activityType.contains("#" + id + ":")) {
                    activityType = activityType.replace("#" + id + ":", "");
                }
                if (activityType.contains("Lifetime-")) {
                    activityType = activityType.replace("Lifetime-", "");
                }
                if (activityType.contains("@LMT ")) {
                    activityType = activityType.replace("@LMT ", "");
                }
                activityType = activityType.replace(" :", ",");

                LogEntry entry = new LogEntry(engine);
                entry.fill(id, timestamp, action, side, activityType);
                events.add(entry);

                ActivityListener listener = this.listener;
                if (listener != null) {
                    listener.onEvent(entry);
                }
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - logs - event order canceled");
        }
    } // addOrderCanceledEvent

    /**
     * creates a log event of a status problem
     *
     * @param activity order changed activity
     */
    private void addOrderChangedEvent(ChangedActivity activity) {
        // Only CANCELED and REJECTED statuses get a message, and cancellations use the
        // status-event form rather than the cancel form; every other status leaves colorScheme
        // null, and nothing is logged.
        try {
            StrategyParams engine = activity.getStrategy();
            CVSOrder order = activity.getOrder();
            if (order == null) {
                return;
            }
            OrderStatus status = order.getState();
            TradingMode mode = order.getAccountRef().getTradingMode();
            // simulate is true for every trading mode other than LIVE.
            boolean simulate = true;
            if (mode == TradingMode.LIVE) {
                simulate = false;
            }
            // create event log variables
            String id = order.getOrderId();
            Side side = order.getSide();
            long timestamp = System.currentTimeMillis();
            AccountDescription account = order.getAccountRef();
            ParamMap colorScheme = null;
            if (status == OrderStatus.CANCELED) {
                colorScheme = AuditEventBuilder.buildStatusEvent(account, order, simulate);
            }
            if (status == OrderStatus.REJECTED) {
                colorScheme = AuditEventBuilder.orderRejected(account, order, simulate);
            }
            // Filled and partially filled orders are not logged
            if (status == OrderStatus.FILLED) return;

            if (status == OrderStatus.PARTIALLY_FILLED) return;

            // A null scheme means the status was neither canceled nor rejected.
            if (colorScheme != null) {
                StyledLogDocument logEvent = AuditEventBuilder.formatOrderEvent(colorScheme, new SimpleAttributeSet(), false);

                if (logEvent != null) {
                    String[] splitEvent = logEvent.toString().split(" - ", 2);
                    String action = splitEvent[0];
                    // Shortens the action, e.g. "Order Status Changed" becomes "Status Changed";
                    // the rest of the text gets the same clean-up as for a placed order.
                    if (action.contains("Order Status Changed")) {
                        action = action.replace("Order Status Changed", "Status Changed");
                    }
                    String activityType = splitEvent[1];

                    if (activityType.contains("Status-")) {
                        activityType = activityType.replace("Status-", ": ");
                    }
                    if (activityType.contains("#" + id + ":")) {
                        activityType = activityType.replace("#" + id + ":", "");
                    }
                    if (activityType.contains("Lifetime-")) {
                        activityType = activityType.replace("Lifetime-", "");
                    }
                    if (activityType.contains("@LMT ")) {
                        activityType = activityType.replace("@LMT ", "");
                    }
                    activityType = activityType.replace(" :", ",");

                    LogEntry entry = new LogEntry(engine);
                    entry.fill(id, timestamp, action, side, activityType);
                    events.add(entry);

                    ActivityListener listener = this.listener;
                    if (listener != null) {
                        listener.onEvent(entry);
                    }

                }
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - orders - event order changed");
        }
    } // addOrderChangedEvent

    /**
     * creates a log event of a filled order
     *
     * @param activity order filled activity
     */
    private void addOrderFilledEvent(FilledActivity activity) {
        // Needs both the order and its fill: the message is built from the fill, while the id and
        // side come from the order.
        try {
            StrategyParams engine = activity.getStrategy();
            CVSOrder order = activity.getOrder();
            if (order == null) return;
            // create event log variables
            FilledOrder filledOrder = activity.getFill();
            if (filledOrder == null) return;
            TradingMode mode = order.getAccountRef().getTradingMode();
            boolean simulate = true;
            if (mode == TradingMode.LIVE) {
                simulate = false;
            }
            String id = order.getOrderId();
            Side side = order.getSide();
            long timestamp = System.currentTimeMillis();

            ParamMap colorScheme = AuditEventBuilder.buildFillEvent(order.getAccountRef(), filledOrder, simulate);
            // A null message from the fill builder means no entry is added.
            if (colorScheme != null) {
                StyledLogDocument logEvent = AuditEventBuilder.formatOrderEvent(colorScheme, new SimpleAttributeSet(), false);

                if (logEvent != null) {
                    String[] splitEvent = logEvent.toString().split(" - ", 2);
                    String action = splitEvent[0];
                    if (action.contains("Order Status Changed")) {
                        action = action.replace("Order Status Changed", "Status Changed");
                    }
                    String activityType = splitEvent[1];

                    if (activityType.contains("Status-")) {
                        activityType = activityType.replace("Status-", ": ");
                    }
                    if (activityType.contains("#" + id + ":")) {
                        activityType = activityType.replace("#" + id + ":", "");
                    }
                    if (activityType.contains("Lifetime-")) {
                        activityType = activityType.replace("Lifetime-", "");
                    }
                    if (activityType.contains("@LMT ")) {
                        activityType = activityType.replace("@LMT ", "");
                    }
                    activityType = activityType.replace(" :", ",");

                    LogEntry entry = new LogEntry(engine);
                    entry.fill(id, timestamp, action, side, activityType);
                    events.add(entry);

                    ActivityListener listener = this.listener;
                    if (listener != null) {
                        listener.onEvent(entry);
                    }
                }
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - orders - event order filled");
        }
    } // addOrderFilledEvent


    /////////////////////////////// event count & data

    public int getEventCount() {
        // Zero when no list is present; this counts every entry appended, with no filtering.
        return (events == null) ? 0 : events.size();
    }

    public LogEntry getEvent(int row) {
        // Rows follow append order, so row 0 is the first entry appended.
        return (events == null) ? null : (LogEntry) events.get(row);
    }

    public Iterable getEvents() {
        // Returns the live list itself, so callers see later appends and clears.
        return events;
    } // getEvents

    /**
     * rebuild the activities that occurred in the engines strategy
     */
    private void rebuildEvents() {
        // Holds the guard for the whole replay so onActivity cannot append while the list is
        // cleared and refilled.
        guard.lock(this);
        try {
            // Temporary list of every strategy's activities; it is released after the replay.
            ObjectList activities = new ObjectList();

            synchronized (this.sources) {
                for (int s = 0; s < this.sources.size(); s++) {
                    Strategy strategy = (Strategy) this.sources.get(s);
                    // Each strategy's getOrders() view is read as Activity objects and added to
                    // one list.
                    ObjectListView src = strategy.getOrders();

                    activities.addAll(src);
                }
            }

            // Sorted oldest timestamp first, so replayed entries are appended in time order
            // whichever strategy they came from.
            Sorter.sort(activities, new ActivityComparator());

            synchronized (this.events) {
                this.events.clear();
                // Reset, then raised to the highest id replayed: ids 3, 9, 4 leave 9, so a later
                // onActivity with id 9 or below is ignored.
                this.latestSeqNo = -1;

                for (int index = 0; index < activities.size(); index++) {
                    Activity item = (Activity) activities.get(index);
                    this.latestSeqNo = Math.max(this.latestSeqNo, item.getId());

                    // The handlers append to events and call onEvent for each entry, on top of the
                    // single onRefresh after the loop.
                    if (item instanceof PlacedActivity) {
                        onNewOrderActivity((PlacedActivity) item);
                    } else if (item instanceof ReplacedActivity) {
                        onOrderReplacedActivity((ReplacedActivity) item);
                    } else if (item instanceof CanceledActivity) {
                        addOrderCanceledEvent((CanceledActivity) item);
                    } else if (item instanceof ChangedActivity) {
                        addOrderChangedEvent((ChangedActivity) item);
                    }
                }
            }

            activities.release();

            ActivityListener listener = this.listener;
            if (listener != null) {
                listener.onRefresh();
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "MM - logs - rebuild data");
        }

        // Reached after errors too, because the catch reports instead of rethrowing.
        this.guard.unlock(this);
    } // rebuildEvents

} // ActivityLogModel
