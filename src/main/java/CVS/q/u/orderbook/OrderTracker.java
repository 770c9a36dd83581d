/*
 * Tracks an ordered list of accounts, a per-account entry map, and three counters: how many
 * accounts report canTrade(), isRisk() and isEfp(). Every add, insert and remove path updates the
 * list, the map and the counters together, so hasPending, hasOpen and hasLive reflect the tracked
 * set. A separate flag set, guarded by flagLock, is independent of tracking: clearAll leaves flags
 * in place, and clearFlags leaves the list alone.
 */
package CVS.q.u.orderbook;

import CVS.LifecycleObject;
import CVS.orderentry2.AccountDescription;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

public class OrderTracker extends LifecycleObject {
    private ObjectList orders;
    private NullSafeHashtable trackedOrders;
    private HashSet flaggedOrders;

    private AtomicInteger pendingCount;
    private AtomicInteger openCount;
    private AtomicInteger liveCount;

    public OrderTracker() {
        super();

        orders = new ObjectList();
        trackedOrders = new NullSafeHashtable();
        flaggedOrders = new HashSet();

        pendingCount = new AtomicInteger(0);
        openCount = new AtomicInteger(0);
        liveCount = new AtomicInteger(0);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }

        orders.release();
        trackedOrders.clear();
        flaggedOrders.clear();

        // After release the counters are null, so clearAll, the add and remove methods and the has
        // methods must not be called on a released tracker.
        pendingCount = null;
        openCount = null;
        liveCount = null;

        super.release();
    }

    /**
     * Null is ignored. Adding the same order twice lists it twice and counts it twice, while the
     * map keeps one entry.
     */
    public void addOrder(AccountDescription order) {
        if (order == null) {
            return;
        }

        orders.add(order);

        trackedOrders.put(order, new OrderTrackerEntry(this));

        countOrder(order);
    }
    
    public void addOrders(ObjectListView accounts) {
    	// The whole view is appended to the list before the loop, but only non-null orders get a
    	// map entry and are counted.
    	orders.addAll(accounts);
    	
        for (AccountDescription order : (Iterable<AccountDescription>) accounts) {
        	 if (order == null) {
                 continue;
             }
        	 
        	trackedOrders.put(order, new OrderTrackerEntry(this));
        	
        	countOrder(order);
        }
    }

    public void ensureCapacity(int index) {
        orders.ensureCapacity(index);
    }

    public void insertOrder(AccountDescription order, int index) {
        if (order == null) {
            return;
        }

        orders.insert(order, index);

        trackedOrders.put(order, new OrderTrackerEntry(this));

        countOrder(order);
    }

    public void removeOrder(AccountDescription order) {
        if (order == null) {
            return;
        }

        // Only an order still in the list is uncounted.
        if (orders.indexOf(order) < 0) {
            return;
        }

        orders.removeIdentity(order);

        trackedOrders.remove(order);

        uncountOrder(order);
    }

    public void removeOrderAt(int index) {
        AccountDescription order = (AccountDescription) orders.get(index);

        // An empty slot at the index returns without changing the list, map or counters.
        if (order == null) {
            return;
        }

        orders.removeRange(index, 1);

        trackedOrders.remove(order);

        uncountOrder(order);
    }

    /**
     * Resets the counters directly instead of uncounting each order, and leaves flaggedOrders
     * untouched.
     */
    public void clearAll() {
        orders.clear();

        trackedOrders.clear();

        pendingCount.set(0);
        openCount.set(0);
        liveCount.set(0);
    }

    public ObjectListView getOrders() {
        return orders.getView();
    }

    public boolean isTracked(AccountDescription order) {
        return trackedOrders.containsKey(order);
    }

    public AccountDescription getOrderAt(int index) {
        return (AccountDescription) orders.get(index);
    }

    public int size() {
        return orders.size();
    }

    public boolean hasPending() {
        return pendingCount.get() > 0;
    }

    public boolean hasOpen() {
        return openCount.get() > 0;
    }

    public boolean hasLive() {
        return liveCount.get() > 0;
    }

    /**
     * Guards only flaggedOrders; the list, map and counters are not synchronized by it.
     */
    private Object flagLock = new Object();

    public boolean isFlagged(AccountDescription order) {
        if (order == null) {
            return false;
        }

        synchronized (flagLock) {
            return flaggedOrders.contains(order);
        }
    }

    /**
     * Clearing a flag that was never set does nothing.
     */
    public void setFlagged(AccountDescription order, boolean flag) {
        if (order == null) {
            return;
        }

        synchronized (flagLock) {
            if (flag) {
                flaggedOrders.add(order);
            } else {
                if (flaggedOrders.contains(order)) {
                    flaggedOrders.remove(order);
                }
            }
        }
    }

    public void clearFlags() {
        synchronized (flagLock) {
            flaggedOrders.clear();
        }
    }

    /**
     * An order can raise any combination of counters; for example, one that can trade and is EFP
     * increments pendingCount and liveCount. uncountOrder evaluates the same predicates again at
     * removal, so the counters stay balanced only if they return the same values at both times.
     */
    private void countOrder(AccountDescription order) {
        if (order != null) {
            if (order.canTrade()) {
                pendingCount.incrementAndGet();
            }

            if (order.isRisk()) {
                openCount.incrementAndGet();
            }

            if (order.isEfp()) {
                liveCount.incrementAndGet();
            }
        }
    }

    private void uncountOrder(AccountDescription order) {
        if (order != null) {
            if (order.canTrade()) {
                pendingCount.decrementAndGet();
            }

            if (order.isRisk()) {
                openCount.decrementAndGet();
            }

            if (order.isEfp()) {
                liveCount.decrementAndGet();
            }
        }
    }
}
