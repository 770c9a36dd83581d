/*
 * Polls the order cache to turn an order id into a settled order. fetchNonPendingOrder looks the
 * id up, may wait about one second for it to appear, then waits up to about ten seconds while it
 * is pending. fetchTopReplacingOrder repeats this along each order's REPLACING_ORDER tag to the
 * newest order in the chain. Each method catches any Throwable, reports it and returns what it
 * has, so callers get null or the last known order rather than an exception.
 */
package CVS.order.entry3;

import CVS.r.order.MessageView;
import CVS.orderentry2.CacheServices;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.OrderLinkType;
import app.order.text.OrderStatusHelper;
import CVS.util.ErrorReporter;
import CVS.util.EventReporter;
import CVS.util.ThreadSupport;

/**
 * Waits for orders to show up in the order cache or to leave the pending state.
 */
public class OrderResolver
{
    private OrderResolver()
    {
    }

    /**
     * Blocks the current thread while the order is pending (at most about ten
     * seconds) and returns its latest state from the cache.
     */
    public static CVSOrder waitForPendingOrder(CacheServices cache, CVSOrder order)
    {
        CVSOrder torder = order;

        try {
            // Only a pending order is polled; a null cache or order, or one already settled, is
            // returned unchanged.
            if (cache != null && torder != null && OrderStatusHelper.isPending(torder))
            {
                final long timeout = System.currentTimeMillis() + 10000;

                while (true)
                {
                    // Sleeping 1 ms between lookups keeps the loop from spinning, and an interrupt
                    // ends the wait with the last known order.
                    try { Thread.sleep(1); }
                    catch (Throwable oops) { return torder; }

                    CVSOrder nor = cache.findOrder(torder.getAccount(), torder.getThisOrderId());
                    // If the order has vanished from the cache, the last copy seen is returned
                    // rather than null.
                    if (nor == null) return torder;
                    torder = nor;
                    // The deadline is checked before the pending test, so on timeout the latest
                    // copy is returned whatever its state.
                    if (timeout < System.currentTimeMillis())
                    {
                        EventReporter.report("OE - timeout waiting for pending order", OrderResolver.class,
                                             "The pending order resolve has timedout: "+order);
                        return torder;
                    }
                    if (!OrderStatusHelper.isPending(torder)) break;
                }
            }
        }
        catch (Throwable ignore) {
            ErrorReporter.report(ignore, OrderResolver.class, "OE - wait for the peinding order");
        }

        return torder;
    }

    public static CVSOrder waitForNonNullOrder( CacheServices cache, MessageView view,
                                                  String orderId )
    {
        CVSOrder order = null;

        try {
            if (cache != null) {

                // Waiting is done only off the Swing event thread; on that thread a single lookup
                // is made, so it is never put to sleep.
                if (!ThreadSupport.isOnEventThread())
                {
                    final long timeout = System.currentTimeMillis() + 1000;

                    while (order == null)
                    {
                        // After about one second without a match, null is returned.
                        if (timeout < System.currentTimeMillis())
                        {
                            EventReporter.report("OE - timeout waiting for non-null order", OrderResolver.class,
                                                 "The non-null order resolve has timedout: "+orderId);
                            return order;
                        }
                        try { Thread.sleep(1); }
                        catch (Throwable oops) { return order; }
                        order = cache.findOrder(view, orderId);
                    }
                }
                else
                {
                    // on the event thread the order is looked up once, without waiting
                    order = cache.findOrder(view, orderId);
                }
            }
        }
        catch (Throwable ignore) {
            ErrorReporter.report(ignore, OrderResolver.class, "OE - wait for the non-null order");
        }

        return order;
    }

    public static CVSOrder fetchNonPendingOrder( CacheServices cache, MessageView view,
                                                   String orderId )
    {
        try {
            if (orderId != null && cache != null) {
                CVSOrder order = cache.findOrder(view, orderId);
                // Only a miss on the first lookup pays for the wait. The result, possibly null,
                // then goes through the pending wait, which returns null unchanged.
                if (order == null) order = waitForNonNullOrder(cache, view, orderId);
                return waitForPendingOrder(cache, order);
            }
        }
        catch (Throwable ignore) {
            ErrorReporter.report(ignore, OrderResolver.class, "OE - fetch non pending order for id: "+orderId);
        }

        return null;
    }

    public static CVSOrder fetchTopReplacingOrder( CacheServices cache, MessageView view,
                                                     String orderId )
    {
        CVSOrder torder = null;

        try {
            while (true)
            {
                final CVSOrder next = fetchNonPendingOrder(cache, view, orderId);
                if (next == null) break;
                torder = next;
                // The id advances to the REPLACING_ORDER tag; if order A is replaced by B and B
                // has no tag, the loop ends and returns B.
                if ((orderId = torder.getTag(OrderLinkType.REPLACING_ORDER)) == null) break;
            }
        }
        catch (Throwable ignore) {
            ErrorReporter.report(ignore, OrderResolver.class, "OE - top replacing order for id: "+orderId);
        }

        return torder;
    }
}
