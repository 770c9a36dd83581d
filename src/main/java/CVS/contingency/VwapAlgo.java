/*
 * Runs a volume-weighted average price contingency whose timed slices live in the
 * VolumeWeightedOrder held as order info. refreshSchedule copies the slices not yet placed into
 * scheduleSlices, and scheduleTasks arms one PlaceOneOrderTask per slice at its valid-until time
 * plus a repeating VwapCheckTask. register builds the schedule before arming tasks; unregister and
 * release cancel them. orderQuantities maps order keys to quantities, identifies the contingency's
 * own orders in order events and is saved to and read from XML. Status leaves NEW for COMPLETED
 * when placedQuantity equals the total, or for DELETED on rejection, cancel, expiry or a past stop
 * time.
 */
package CVS.contingency;

import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.TimeOffsets;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.CacheServices;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.VolumeWeightedOrder;
import CVS.contingency2.ContingencyOrderPlacer;
import app.order.text.OrderStatusHelper;
import CVS.r.order.AccountSettings;
import CVS.r.order.MultiLegOrder;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;
import CVS.util.Timestamps;
import CVS.xml.XmlNode;

import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
* Volume Weighted Average Price order contingency. Inherits from SimpleContingency.
* It extend the functionality to allow a Volume weighted order.
*/
@SuppressWarnings("unchecked")
public class VwapAlgo extends SimpleContingency {

    /*
    * Transaction mechanism, holds a list of placed orders.
    */

    NullSafeHashtable orderQuantities;         // orders & required qty
    ObjectList childOrders;
    /**
     * Compared for exact equality with TOTAL_QUANTITY in getPendingOrder to decide completion;
     * being atomic, its get and set need no lock.
     */
    AtomicInteger placedQuantity = new AtomicInteger(0);              // sum of placed quantities

    /**
     * Rebuilt by refreshSchedule under lock; position i here pairs with placedOrders entry i and
     * with the index handed to the i-th PlaceOneOrderTask.
     */
    private ObjectList scheduleSlices;      // all 'slices' of the VWAP schedule
    /**
     * Only ever grows, in getLinkedOrders; surplus entries are marked UNPLACED_DELETED rather than
     * removed.
     */
    private ObjectList placedOrders;        // placed and un-placed orders

    /**
     * One armed task per slice from the last scheduleTasks call; VwapCheckTask reads each task's
     * standBy flag under lock to decide whether the schedule is done.
     */
    ObjectList standbyTasks;
    /**
     * Tasks waiting for the book session to be connected; VwapCheckTask executes them from a copy
     * and then removes each one.
     */
    ObjectList pendingTasks;

    /**
     * Monitor for scheduleSlices, placedOrders and standbyTasks; orderQuantities is instead
     * synchronized on itself in updateRelation.
     */
    final Object lock = new Object();

    /**
     * Stays null when no position is found for the account, and VwapCheckTask then never runs
     * pending tasks.
     */
    AccountSettings underlying;      // settings of the position found for the contingency account

    private TimerGroup taskScheduler;
    ContingencyOrderPlacer contingencyChecker;
    /**
     * Single repeating checker built in initialize; scheduleTasks schedules it again on each call.
     */
    private VwapCheckTask checkTask;

// ---- Construction & initialization  ----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public VwapAlgo() {
        super(CVS.contingency.OrderType.VOLUME_WEIGHTED_AVERAGE_PRICE);
    }

    public VwapAlgo(Contract contract) {
        super(CVS.contingency.OrderType.VOLUME_WEIGHTED_AVERAGE_PRICE);
        setAttribute(OrderParameter.CONTRACT,contract);
    }

    /**
     * Every collection, the check task and the placer are created here after super.initialize, and
     * the rest of the class uses them without creating them itself.
     */
    @Override
    protected void initialize() {
        super.initialize();
        // Slice tasks fire on the shared "VWAP" timer group; the checker runs on a separate
        // "VWAP-TaskCheck" group.
        taskScheduler = TimerRegistry.getInstance().getGroup("VWAP");
        orderQuantities = new NullSafeHashtable();
        childOrders = new ObjectList();
        scheduleSlices = new ObjectList();
        placedOrders = new ObjectList();
        standbyTasks = new ObjectList();
        pendingTasks = new ObjectList();
        checkTask = new VwapCheckTask(this);
        // The placer is only created here; register starts it and unregister stops it.
        contingencyChecker = new ContingencyOrderPlacer(this);
    }

    /**
     * Returns at once if already released. cancelStandbyTasks must run before the lists are
     * released and before checkTask is nulled, because it iterates standbyTasks and cancels
     * checkTask.
     */
    @Override
    public void release() {
        if (isReleased2())
            return;
        contingencyChecker.release();
        cancelStandbyTasks();
        orderQuantities.clear();
        childOrders.release();
        scheduleSlices.release();
        placedOrders.release();
        standbyTasks.release();
        pendingTasks.release();
        checkTask = null;
    }

// ---- Contingency order factory override ------------------------------------------------------------------------------------------

    @Override
    public ObjectListView getLinkedOrders() {
        // Under lock, an unregistered contingency gets placedOrders as it stands and a registered
        // one not in NEW gets null. A NEW registered one first has placedOrders resized to the
        // slice count and every entry overwritten from its slice as an UNPLACED preview.
        synchronized (lock)  {
            if (!isRegistered()) {
                return placedOrders.getView();
            }

            if (getStatus() != OrderState2.NEW) {
                return null;
            }
            // adjust size of 'placed orders' vector (used for un-placed orders as well)
            int delta = scheduleSlices.size() - placedOrders.size();
            // adjust size if order count has changed

            for (int i =0; i < delta; i++) {
                // Example: 5 slices and 3 entries give delta 2, so two unplaced orders with this
                // account are appended; 3 slices and 5 entries give delta -2, marking entries 3
                // and 4 UNPLACED_DELETED.
                CVSOrder leg = newUnplacedOrder();
                leg.setAccount(getAccount());
                placedOrders.add(leg);
            }

            // Surplus entries remain in the list, so each later call sees the same negative delta
            // and marks them again.
            for (int i =0; i < -delta; i++) {
                CVSOrder leg = (CVSOrder) placedOrders.get(scheduleSlices.size() + i);
                if (leg != null) {
                    leg.setState(OrderStatus.UNPLACED_DELETED);
                }
            }
            // copy contents of 'scheduledOrders' to 'placedOrders'
            for (int i = 0; i < scheduleSlices.size(); i++) {
                MultiLegOrder copySource = (MultiLegOrder) scheduleSlices.get(i);
                CVSOrder copyTarget = (CVSOrder) placedOrders.get(i);

                if (copySource == null || copyTarget == null) {
                    continue;
                }
                // Time fallback: keep the entry's existing source time, else the contingency
                // creation date, else a Timestamp2 built from the slice's getCurrentLegSecurity;
                // source and target times both get that value.
                Timestamp2 targetTime = copyTarget.getSourceTime();
                if (targetTime == null) {
                    targetTime = getCreationDate();
                    if (targetTime == null) {
                        targetTime = new Timestamp2(copySource.getCurrentLegSecurity());
                    }
                }
                copyTarget.copyFromLeg(copySource);
                copyTarget.setSourceTime(targetTime);
                copyTarget.setTargetTime(targetTime);
                initOrder(copyTarget, copyTarget);
                // State is set last, so every copied entry ends as UNPLACED whatever the earlier
                // calls left in it.
                copyTarget.setState(OrderStatus.UNPLACED);
            }

        }
        return placedOrders.getView();
    }

    /**
     * Skips as many leading orders as orderQuantities has entries: the entry count, not a
     * quantity, is the offset. Example: 2 recorded orders and an order count of 5 give slices 2, 3
     * and 4; 5 or more recorded orders leave the schedule empty.
     */
    final void refreshSchedule() {
        synchronized (lock) {
            scheduleSlices.clear();
            int qtyPlaced = orderQuantities.size();
            VolumeWeightedOrder info = (VolumeWeightedOrder) getOrderInfo();
            int orderCount =  info.getOrderCount();
            if (qtyPlaced < orderCount) {
                for (int i = qtyPlaced; i < orderCount; i++) {
                    MultiLegOrder order = info.getOrder(i);
                    scheduleSlices.add(order);
                }
            }
        }
    }

    /**
     * Cancels earlier tasks first so a repeated call does not leave old tasks armed. Indexes count
     * from the first unplaced slice, not from the start of the order info, and checkTask is then
     * scheduled repeating with delay and period arguments of 100.
     */
    private void scheduleTasks() {
        cancelStandbyTasks();
        synchronized (lock) {
            int index = -1;
            for (MultiLegOrder order : (Iterable<MultiLegOrder>) scheduleSlices) {
                index ++;
                PlaceOneOrderTask task = new PlaceOneOrderTask(this, order, index);
                standbyTasks.add(task);
                // Each slice task fires at its own valid-until timestamp, wrapped as a DateTime.
                DateTime at = new DateTime(order.getValidUntil());
                taskScheduler.scheduleAtTime(task, at);
            }
            // check repeatedly for the conditions required to place the orders
            TimerRegistry.getInstance().getGroup("VWAP-TaskCheck").scheduleRepeating(checkTask, 100L, 100L);
        }
    }

    /**
     * Cancels and forgets every armed slice task under lock, then cancels checkTask outside it;
     * pendingTasks is left untouched.
     */
    final void cancelStandbyTasks() {
        synchronized (lock) {
            if (standbyTasks != null && standbyTasks.size() > 0) {
                for (PlaceOneOrderTask task : (Iterable<PlaceOneOrderTask>) standbyTasks) {
                    task.cancel();
                }
                standbyTasks.clear();
            }
        }
        checkTask.cancel();
    }

    /**
     * Marks every placedOrders entry UNPLACED_DELETED whatever its current state; a failure is
     * reported rather than thrown, so getPendingOrder still goes on to set COMPLETED.
     */
    final void deleteUnplacedOrders() {
        try {
            synchronized (lock) {
                for (int i=0 ; i<placedOrders.size() ; i++) {
                    CVSOrder order = (CVSOrder)placedOrders.get(i);
                    order.setState(OrderStatus.UNPLACED_DELETED);
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "VWAP - delete unplaced orders");
        }
    }

    /**
     * Builds the base name, then "@" and the type only for market orders, then " Start <time>,
     * Stop <time>, Interval <delay>" only when the order info is a VolumeWeightedOrder; a failure
     * in the timing part is reported and the text built so far is returned.
     */
    @Override
    public String getTypeName() {
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append(super.getTypeName());
        OrderType type = (OrderType)getAttribute(OrderParameter.ORDER_TYPE);
        if (type == OrderType.MKT) {
            sb.append("@").append(type);
        }
        AbstractOrder info = getOrderInfo();
        VolumeWeightedOrder vOrder = null;
        if (info instanceof VolumeWeightedOrder) {
            vOrder = (VolumeWeightedOrder)info;
        }
        if (vOrder != null) {
            try {
                // add the following information: "Start 11:20, Stop 11:30, Interval 1 second"
                long startTime = vOrder.getStartTimestamp();
                DateTime startAsDateTime = new DateTime(startTime);
                sb.append(" ").append("Start " + startAsDateTime.toString());
                sb.append(",");
                long stopTime = vOrder.getStopTimestamp();
                DateTime stopAsDateTime = new DateTime(stopTime);
                sb.append(" ").append("Stop " + stopAsDateTime.toString());
                sb.append(",");
                long delayTime = vOrder.getDelayTime();
                sb.append(" ").append("Interval ");
                //a delay of whole minutes is written in minutes, else - in seconds
                String delay7 = delayTime + "";
                // Whole minutes print in minutes, anything else in truncated seconds: 120000 ms
                // gives "2 minutes", 60000 gives "1 minute", 90000 gives "90 seconds", and 500
                // gives "0 second", since only values above 1 take the plural.
                if(delayTime % (60*1000) != 0) {
                    long delayInSeconds = TimeUnit.MILLISECONDS.toSeconds(delayTime);
                    delay7 = delayInSeconds + " second" + ((delayInSeconds > 1) ? "s" : "");
                } else {
                    delay7 = delayTime / (60 * 1000) + " minute" + (((delayTime / (60 * 1000)) > 1) ? "s" : "");
                }
                sb.append(delay7);
            } catch (Throwable thx) {
                ErrorReporter.report(thx, this.getClass(), "VWAPContingency - exception when trying to get parameters details");
            }
        }
        // The text is copied out before the builder goes back to the pool, where it can be handed
        // out again.
        String description = sb.toString();
        StringBuilderPool.recycle(sb);
        return description;
    }

    // return the values of the specific fields, can be used by contingency to get extended description
    public String getExecutionDetails() {
        // Stays "" when anything below fails, including an order info that is not a
        // VolumeWeightedOrder.
        String executionDetails = "";

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
            VolumeWeightedOrder vwOrder = (VolumeWeightedOrder) getOrderInfo();
            Contract contract = getContract();

            //Doing the transformations to String variables
            String startTime7 = sdf.format( (Long) TimeOffsets.applyContractOffset((vwOrder.getStartTimestamp()), contract));
            String stopTime7 = sdf.format( (Long) TimeOffsets.applyContractOffset((vwOrder.getStopTimestamp()), contract));
            // The interval uses the raw start and stop timestamps; only the two displayed times
            // get the contract offset.
            String timeInterval7 = Timestamps.formatInterval(vwOrder.getStartTimestamp(), vwOrder.getStopTimestamp());
            long delayLong = vwOrder.getDelayTime();
            String delay7 = delayLong + "";
            // Unlike getTypeName the unit is always plural and truncated to an int: 60000 ms gives
            // "1 minutes" and 1500 gives "1 seconds".
            if(delayLong % (60*1000) != 0)
                delay7 = ((int)TimeUnit.MILLISECONDS.toSeconds(delayLong)) + " seconds";
            else
                delay7 = ((int)(delayLong / (60 * 1000))) +  " minutes";

            // setting the string, local
            StringBuilder sb = StringBuilderPool.borrow();
            // Each field is written as name=value followed by " |", for example "delay=2 minutes
            // |placedQty=300 |".
            sb.append("startTimeAsLocal=").append(startTime7).append(" |");
            sb.append("stopTimeAsLocal=").append(stopTime7).append(" |");
            sb.append("timeInterval=").append(timeInterval7).append(" |");
            sb.append("delay=").append(delay7).append(" |");
            sb.append("placedQty=").append(placedQuantity.get()).append(" |");
            executionDetails = sb.toString();
            StringBuilderPool.recycle(sb);
        } catch (Throwable thx) {
            ErrorReporter.report(thx, this.getClass(), "VWAPContingency.getExecutionDetails()");
        }
        return executionDetails;
    }

    /**
     * The placer starts before super.register. The position settings are kept for VwapCheckTask's
     * session check, the schedule is built before the log line and notifyOrderChange so
     * getLinkedOrders can see the slices, and tasks are armed last from those slices.
     */
    @Override
    public void register(CacheServices cache, String logger) {
        contingencyChecker.start();
        super.register(cache, logger);
        // get the settings of the account's position
        AccountDescription position = findPosition(getAccount());
        if (position != null) {
            underlying = position.getSettings();
        }

        refreshSchedule(); // we need to have schedule  when placing order
        ContingencyLog.logMessage(this + " VWAP details \n" + getExecutionDetails());
        notifyOrderChange();
        scheduleTasks();
    }

    /**
     * Reverse of register: tasks are cancelled before super.unregister and the placer is stopped
     * last.
     */
    @Override
    public void unregister(CacheServices cache, String logger) {
        cancelStandbyTasks();
        super.unregister(cache, logger);
        contingencyChecker.stop();
    }

    /**
     * The display comes from super before any status change, and only a NEW contingency is
     * re-evaluated. When placedQuantity equals TOTAL_QUANTITY, previews are marked deleted and the
     * status becomes COMPLETED. Otherwise a stop timestamp smaller than the contract's getElapsed
     * value deletes it; e.g. stop 1000 and elapsed 1500 give -500. With no contract it is never
     * deleted here.
     */
    @Override
    public Label2 getPendingOrder() {
        Label2 display = super.getPendingOrder();
        if (getStatus() != OrderState2.NEW) {
            return display;
        }
        if (placedQuantity.get() == getQuantityKind()) {
            deleteUnplacedOrders();
            setStatus(OrderState2.COMPLETED, "VWAP completed");
            return display;
        }
        long stopTime = (Long) getAttribute(OrderParameter.STOP_TIMESTAMP);
        boolean inThePast = false;
        if (getContract() != null) {
            inThePast = stopTime - getContract().getElapsed() < 0;
        }

        // check timestamps - if stop time is in the past schedule cancel
        if (inThePast) {
            setStatus(OrderState2.DELETED, "VWAP - stop time in the past");
        }

        return display;
    }

    /**
     * Copies the eight edited VWAP fields into attributes, recalculates the stored
     * VolumeWeightedOrder, then copies the edited orders into it. While registered the edit takes
     * effect at once: the schedule is rebuilt, listeners are notified and tasks are re-armed,
     * which first cancels the old ones.
     */
    @Override
    protected void applyEditFields(AbstractOrder info) {
        super.applyEditFields(info);
        setAttribute(OrderParameter.BUY_SELL, info.getField(OrderParameter.BUY_SELL));
        setAttribute(OrderParameter.ORDER_TYPE, info.getField(OrderParameter.ORDER_TYPE));
        setAttribute(OrderParameter.TOTAL_QUANTITY, info.getField(OrderParameter.TOTAL_QUANTITY));
        setAttribute(OrderParameter.START_TIMESTAMP, info.getField(OrderParameter.START_TIMESTAMP));
        setAttribute(OrderParameter.STOP_TIMESTAMP, info.getField(OrderParameter.STOP_TIMESTAMP));
        setAttribute(OrderParameter.DURATION, info.getField(OrderParameter.DURATION));
        setAttribute(OrderParameter.DELAY_TIME, info.getField(OrderParameter.DELAY_TIME));
        setAttribute(OrderParameter.TIME_SELECTION_TYPE, info.getField(OrderParameter.TIME_SELECTION_TYPE));
        ((VolumeWeightedOrder) getOrderInfo()).recalculate();
        ((VolumeWeightedOrder) getOrderInfo()).copyOrdersFrom((VolumeWeightedOrder) info);

        if (isRegistered()) {
            refreshSchedule();
            notifyOrderChange();
            scheduleTasks ();
        }
    }

    //--- AbstractContingency overrides ------------------------------

    @Override
    public int getQuantityKind() {
        // The target that getPendingOrder compares placedQuantity against.
        return (Integer) getAttribute(OrderParameter.TOTAL_QUANTITY);
    }

    //--- Relation specific events  ---------------------------------------------------------------------------------------------------------------------------------

    @Override
    public ContingencyRole orderRelation(CVSOrder order) {

        // orders placed by this contingency are entry orders

        if (orderQuantities.containsKey(order.getKey())) {
            return ContingencyRole.ENTRY;
        }
        return super.orderRelation(order);
    }

    @Override
    public ContingencyRole contingencyRelation(OrderContingency contingent) {
        // don't process contingents ( do not call super )
        return ContingencyRole.NONE;
    }

    /**
     * Compares the entry's description with each recorded order key while holding the map's
     * monitor, which gives the same answer as a key lookup. A null entry or description, an empty
     * map, or an exception (after it is reported) falls through to super.
     */
    @Override
    public ContingencyRole updateRelation(OrderEntry entry) {
        try {
            String oid = entry == null ? null : entry.getDescription();
            if (oid != null && orderQuantities != null && orderQuantities.size() > 0) {
                synchronized(orderQuantities) {
                    Enumeration keys = orderQuantities.keys();
                    while (keys.hasMoreElements()) {
                        String key = (String)keys.nextElement();
                        if (oid.equals(key)) {
                            return ContingencyRole.ENTRY;
                        }
                    }
                }
            }
        } catch (Throwable thx) {
            ErrorReporter.report(thx, this.getClass(), "VWAP - get position relation");
        }
        return super.updateRelation(entry);
    }

    /**
     * Busted fills and price changes are ignored by this contingency.
     */
    @Override
    public boolean matches(ExecutionEvent event) {
        if (event == ExecutionEvent.ORDER_UPDATE) {
            return true;
        }
        return false;
    }

    /**
     * The first matching check ends the handling: rejected, then cancelled without replacement,
     * then expired, each deleting the whole contingency with the order id in the reason. Only
     * orders that pass all three reach applyOrderTypes and the OE:VWAP log line with placed
     * quantity and recorded order count.
     */
    @Override
    protected void onOrder(CVSOrder order) {
        // only orders placed by this contingency, or unplaced orders tagged with its id, are handled
        boolean exit = true;
        if (orderQuantities.containsKey(order.getKey())) {
            exit = false;
        } else if (OrderStatusHelper.isUnplaced(order)) {
            String tag = order.getTag(OrderLinkType.CONTINGENCY);
            if (tag != null && tag.equals(getContingencyId())) {
                exit = false;
            }
        }

        if (exit) {
            return;
        }

        // Every handled order is logged before its state is checked.
        ContingencyLog.logEvent(this, order.describe());

        if (order.getState() == OrderStatus.REJECTED) {
            setStatus(OrderState2.DELETED, "Order rejected" + " #" + order.getThisOrderId() + ".");
            return;
        }

        if (OrderStatusHelper.isCanceledNotReplaced(order)) {
            setStatus(OrderState2.DELETED, "order" + " #" + order.getThisOrderId() + " was" + " canceled");
            return;
        }
        if (OrderStatusHelper.isExpired(order)) {
            setStatus(OrderState2.DELETED,  "order" + " #" + order.getThisOrderId() + " is expired");
            return;
        }
        applyOrderTypes(order);
        StringBuffer bf = new StringBuffer();
        bf.append("orderChangedEvent ");
        bf.append("VWAP placedQty=").append(placedQuantity.get());
        bf.append(" ordersCount=").append(orderQuantities.size());
        bf.append(" orderUpdateEvent for order ");
        bf.append(order);
        log("OE:VWAP"+"#"+getContingencyId(), bf.toString());
    }


    @Override
    public void applyUpdate(CVSOrder status, MultiLegOrder order, OrderEvent event) {

    }

// --- Helper methods -----------------------------------------------

    public int getPlacedQuantity() {
        return placedQuantity.get();
    }

    public void setPlacedQuantity(int v) {
        placedQuantity.set(v);
    }

// ---- Xml persistence ------------------------------------------------------------------------------------------------

    /*
    <contingency ... >
        <placedOrders>
            <order index = 0 key="10" qty="100">
        </placedOrders>
    </contingency>
    */
    public XmlNode toXmlElement() {
        // index counts map entries in iteration order, skipped ones included, and fromXmlElement
        // ignores it; an empty or null map yields an empty placedOrders node.
        XmlNode node = new XmlNode("placedOrders");
        if (orderQuantities != null && orderQuantities.size() > 0) {
            int i = -1;
            for (Map.Entry entry : (Set<Map.Entry>)orderQuantities.entrySet()) {
                i++;
                if (entry == null || entry.getKey() == null) {
                    continue;
                }
                XmlNode child = new XmlNode("order");
                child.setAttribute("index", i + "");
                child.setAttribute("key", (String)entry.getKey());
                // The value is written through string concatenation, so a null value would become
                // the text "null" and fail to parse back.
                child.setAttribute("qty", entry.getValue() + "");
                node.addChild(child);
            }
        }
        return node;
    }

    /**
     * Replaces orderQuantities only when given a placedOrders node; any other node leaves it
     * unchanged. Children without a key are skipped, and a missing or non-numeric qty drops that
     * entry silently, since parseInt throws for both.
     */
    public void fromXmlElement(XmlNode node) {
        if (node == null || !node.getCode().equals("placedOrders")) {
            return;
        }
        orderQuantities.clear();
        Vector children = node.getChildren();
        if (children != null && children.size() > 0) {
            for (XmlNode child : (Vector<XmlNode>)children) {
                if (child == null) {
                    continue;
                }
                String key = child.getAttribute("key");
                String val = child.getAttribute("qty");
                if (key != null) {
                    try {
                        int value = Integer.parseInt(val);
                        orderQuantities.put(key, value);
                    } catch (Throwable thx) {
                    }
                }
            }
        }
    }

    /**
     * Returns null both when the order info has no ticket list and when reading it fails, for
     * instance when the order info is not a VolumeWeightedOrder.
     */
    public XmlNode getTicketsXml() {
        try {
            VolumeWeightedOrder basket = (VolumeWeightedOrder) getOrderInfo();
            VwapResult result = basket.getOrderList();
            if (result == null) {
                return null;
            }
            return result.toXml();
        } catch (Throwable thx) {
            ErrorReporter.report(thx, this.getClass(), "VWAPContingency.getTicketsAsXML");
        }
        return null;
    }

    /**
     * Parses the tickets against the stored VolumeWeightedOrder and installs them as its order
     * list; if parsing throws, the failure is reported and the previous list stays.
     */
    public void setTicketsFromXml(XmlNode node) {
        try {
            VolumeWeightedOrder basket = (VolumeWeightedOrder) getOrderInfo();
            VwapResult result = VwapResult.fromXml(node, basket);
            basket.setOrderList(result);
        } catch (Throwable thx) {
            ErrorReporter.report(thx, VwapTicketsGenerator.class, "VWAPContingency.setTicketsFromXML");
        }
    }

}
