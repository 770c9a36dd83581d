/*
 * Groups order messages in insertion order and keeps the earliest timestamp seen. It offers
 * summaries over the group: its distinct symbols, its event type, and whether it holds fills from
 * other accounts. Until the first add, earliestTime holds the creation time, or zero for a copy of
 * an empty list, and the first added message always replaces it.
 */
package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.dom.connection.FilledOrder;
import CVS.order.EventType;
import CVS.util.ErrorReporter;

/**
 * List of order messages
 * 
 *
 */
public class OrderList extends LifecycleObject {

    private ObjectList orders = new ObjectList();
    private long earliestTime;
    private boolean timeSet;

    public OrderList() {
        super();
        // timeSet stays false, so the first add overwrites this provisional value even if that
        // message is newer.
        earliestTime = System.currentTimeMillis();
        timeSet = false;
    }

    public OrderList(OrderList other) {
        super();
        if (null != other && other.size() > 0) {
            // A non-empty source passes on its messages and earliest time; an empty or null source
            // gives a fresh list with earliestTime 0.
            orders.addAll(other.orders.getView());
            earliestTime = other.earliestTime;
            timeSet = true;
        }
    }

    @Override
    public void release() {
        // A second release returns at once; the message list is released before the base object.
        if (isReleased2()) return;
        orders.release();
        super.release();
    }

    public void add(PositionWrapper order) {
        if (null == order) return;
        orders.add(order);
        final long timestamp = order.getTimestamp();
        if (timeSet == false) {
            earliestTime = timestamp;
            timeSet = true;
        } else if (timestamp < earliestTime) {
            earliestTime = timestamp;
        }
    }

    public PositionWrapper get(int index) {
        return (PositionWrapper) orders.get(index);
    }

    public int size() {
        return orders.size();
    }

    /**
     * Zero items give "", one item gives its text, and more give the first plus "...", so ES and
     * NQ give "ES...".
     */
    private String summarize(ObjectListView items) {
        if (items.size() < 1)
            return "";
        else if (items.size() > 1)
            return (String) items.first() + "...";
        else return (String) items.first();
    }

    public String getSymbolSummary() {
        final ObjectList items = new ObjectList();
        for(PositionWrapper order: (Iterable<PositionWrapper>) orders) {
            // indexOfEqual keeps only the first occurrence of each symbol, so the summary shows
            // the first symbol added.
            if (items.indexOfEqual(order.getSymbol()) < 0) items.add(order.getSymbol());
        }
        return summarize(items.getView());
    }

    /**
     * Taken from the first message only.
     */
    public EventType getType() {
        return get(0).getEventType();
    }
    
    public long getEarliestTime() {
        return earliestTime;
    }

    public boolean isEmpty() {
        return orders.size() == 0;
    }

    public boolean isBlank() {        
        if (orders.size() == 0) return true;
        for(PositionWrapper order: (Iterable<PositionWrapper>) orders) {
            // The list counts as blank when it is empty or when every message text is only
            // whitespace.
            if (order.getText().trim().length() > 0) return false;
        }
        return true;
    }

    /**
     * @param account the account to exclude in the check
     * @return true when this order list contains orders with an account besides the given account
     */
    public boolean containsOtherOrders(String account) {
        try {
            if (size() == 1 || account == null) return false;
            // The first message is skipped and only fill payloads are compared; any other payload
            // never counts, and any error is reported and treated as false.
            for(int i = 1; i < size(); i++) {
                PositionWrapper order = get(i);
                Object payload = order.getPayload();
                if (payload instanceof FilledOrder) {
                    FilledOrder fill = (FilledOrder) payload;
                    if (!account.equals(fill.getAccountName())) return true;
                }
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "containsOrdersBesides");
            return false;
        }
        return false;
    }
    
}
