/*
 * Groups working orders into OrderNode books keyed by price level, plus one separate book for
 * orders without a price. updateBooks rebuilds the grouping from a full order list, reusing,
 * refreshing, removing or adding books by key, and getBook and getCombinedBook read them. Price
 * keys depend on the contract given to setTickSize, which must be set before orders can be
 * bucketed. The public methods that touch the books are synchronized on the cache, and all books
 * share one ColorSettings and TooltipSettings pair.
 */
package CVS.ladder.view;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.dom.connection.CVSOrder;
import app.order.text.OrderStatusHelper;
import CVS.orderentry3.ColorSettings;
import CVS.order.tooltip.TooltipSettings;

import java.awt.Font;
import java.util.Collection;
import java.util.Set;

public class OrderBookCache extends LifecycleObject {

    private NullSafeHashtable cacheMap;

    private OrderNode nanBook;

    private ObjectList staleKeys;

    private Contract tickSize;

    private ColorSettings settings = new ColorSettings(); // share between all books

    private TooltipSettings drawSettings = new TooltipSettings();

    public OrderBookCache() {
        this.cacheMap = new NullSafeHashtable();

        this.nanBook = new OrderNode(settings, drawSettings); // unpriced orders

        this.staleKeys = new ObjectList();
    }

    @Override
    public synchronized void release() {
        if(isReleased2())
            return;

        for(long key : (Set<Long>) cacheMap.keySet()) {
            OrderNode book = (OrderNode) cacheMap.get(key);
            // Each cached book and the unpriced book are released before the map and the key list
            // are emptied.
            book.release();
        }
        nanBook.release();
        cacheMap.clear();
        staleKeys.clear();

        super.release();
    }

    public synchronized void clear() {
        cacheMap.clear();
        nanBook.refreshAll();
    }

    private void updateBook(long key, ObjectList orders) {
        OrderNode node = (OrderNode) cacheMap.get(key);
        if(node == null) {
            return;
        }
        // Clear previous view.
        node.refreshAll();

        node.applyQuote(orders.getView());
    }

    private void addBook(long key, ObjectList orders) {
        OrderNode c = (OrderNode) cacheMap.get(key);
        if(c != null) {
            updateBook(key, orders);
            return;
        }

        OrderNode node = new OrderNode(settings, drawSettings);
        cacheMap.put(key, node);

        final int size2 = orders.size();
        for(int i = 0; i < size2; i++) {
            CVSOrder o = (CVSOrder) orders.get(i);
            // Only orders that PriceListUtil.isRestricted accepts are routed into a newly created
            // book.
            if(!PriceListUtil.isRestricted(o)) {
                continue;
            }
            node.routeUpdate(o);
        }
    }

    private void removeBook(long key) {
        OrderNode node = (OrderNode) cacheMap.get(key);
        if(node != null) {
            node.refreshAll();
        }
        cacheMap.remove(key);
    }

    /**
     * Merges the unpriced book and the book at this price into a new OrderNode by routing every
     * order of both; if either lookup gives null, the other book is returned as is, without a
     * copy.
     */
    public synchronized OrderNode getCombinedBook(double key) {
        OrderNode book1 = getBook(Double.NaN);
        OrderNode book2 = getBook(key);
        if(book1 == null) {
            return book2;
        }
        if(book2 == null) {
            return book1;
        }
        OrderNode combined = new OrderNode(settings, drawSettings);
        ObjectListView orders = book1.getPrice();
        final int size2 = orders.size();
        for(int i = 0; i < size2; i++) {
            combined.routeUpdate((CVSOrder) orders.get(i));
        }
        orders = book2.getPrice();
        final int size3 = orders.size();
        for(int i = 0; i < size3; i++) {
            combined.routeUpdate((CVSOrder) orders.get(i));
        }
        return combined;
    }

    public synchronized OrderNode getBook(double key) {
        if(Double.isNaN(key)) {
            return nanBook;
        }
        if(tickSize == null) {
            return null;
        }
        // The price is converted to a whole number of ticks: a price of 100.25 with a tick size of
        // 0.25 gives key 401, and a price of 100.3 rounds to the same key.
        long tickKey = Math.round(key / tickSize.getTickSize());
        return (OrderNode) cacheMap.get(tickKey);
    }

    public void setTickSize(Contract lots) {
        this.tickSize = lots;
    }

    public synchronized void updateBooks(ObjectListView orderList) {
        staleKeys.clear(); // used as an array list

        // An empty or null list clears the priced books and refreshes the unpriced one, even when
        // no tick size is set.
        if(orderList == null || (orderList != null && orderList.size() == 0)) {
            clear();
            return;
        }

        final Contract tickSize_ = this.tickSize;

        if(tickSize_ == null) {
            return;
        }

        NullSafeHashtable cacheMap2 = new NullSafeHashtable();
        ObjectList nanOrders2 = new ObjectList();

        final int size = orderList.size();
        for(int i = 0; i < size; i++) {
            CVSOrder o = (CVSOrder) orderList.get(i);

            if(!OrderStatusHelper.isWorking(o)) {
                continue;
            }

            // Unpriced working orders go to the unpriced book before the remaining-quantity check,
            // so they are kept even with zero remaining.
            if(Double.isNaN(o.getPrice())) {
                nanOrders2.add(o);
                continue;
            }

            if(o.getRemainingQty() == 0) {
                continue;
            }

            long c = Math.round(o.getPrice() / tickSize_.getTickSize());
            if(cacheMap2.containsKey(c)) {
                ((ObjectList) cacheMap2.get(c)).add(o);

            } else {
                ObjectList orders2 = new ObjectList();
                orders2.add(o);
                cacheMap2.put(c, orders2);
            }
        }

        // add all keys for now
        for(long key : (Set<Long>) cacheMap.keySet()) {
            staleKeys.add(key);
        }

        for(long key : (Iterable<Long>) staleKeys) {
            if(cacheMap2.containsKey(key)) {
                updateBook(key, (ObjectList) cacheMap2.get(key));
                // Matched keys are dropped from the new map, leaving only new price levels for
                // addBook below.
                cacheMap2.remove(key);

            } else {
                removeBook(key);
            }
        }

        nanBook.refreshAll();
        nanBook.applyQuote(nanOrders2.getView());
        nanOrders2.release();

        if(cacheMap2.size() != 0) {
            for(long key : (Set<Long>) cacheMap2.keySet()) {
                addBook(key, (ObjectList) cacheMap2.get(key));
            }
        }
    }

    public synchronized void setFont(Font font) {
        for(OrderNode book : (Collection<OrderNode>) cacheMap.values()) {
            book.setFont(font);
        }
        nanBook.setFont(font);
    }
}
