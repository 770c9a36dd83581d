/*
 * Collects popup notifications in a priority queue whose comparator is built with this queue. A
 * dispatcher on the "OE Sequence Notificator" timer group checks for them every second, starting
 * one second after construction. enqueue wraps each popup with its creation time and then marks
 * the dispatcher pending. compareSameTimestamp orders two order message windows when one carries
 * an order-placed result and the other carries the order with the same id.
 */
package CVS.orderentry;

import CVS.ComponentsV2.PopupContent;
import CVS.orderentry2.PositionWrapper;
import CVS.dom.connection.CVSOrder;
import CVS.q.u.orderresults.OrderPlacedInfo;
import CVS.util.ErrorReporter;
import CVS.util.TimerRegistry;

import java.util.concurrent.PriorityBlockingQueue;

class NotificationQueue {
    private NotificationDispatcher notificator;
    /**
     * Shared with the dispatcher, which polls it from the timer thread. PriorityBlockingQueue
     * makes put and poll safe across threads.
     */
    PriorityBlockingQueue queue;

    NotificationQueue() {
        ensureQueue();
        ensureNotificator();
    }

    private void ensureQueue() {
        if (this.queue == null) {
            // 5 is only the initial capacity. The queue grows without bound, so put never blocks.
            this.queue = new PriorityBlockingQueue(5, new NotificationComparator(this));
        }
    }

    private void ensureNotificator() {
        if (this.notificator == null) {
            this.notificator = new NotificationDispatcher(this);
            // Scheduling starts in the constructor, so every NotificationQueue starts its own
            // repeating task.
            TimerRegistry.getInstance().getGroup("OE Sequence Notificator").schedule(this.notificator, 1000L, 1000L);
        }
    }

    void enqueue(PopupContent c, long creationTimeInMillis) {
        this.queue.put(new QueuedNotification(this, c, creationTimeInMillis));
        // The item is queued before the dispatcher is marked, so a run that sees the flag also
        // finds the item.
        this.notificator.markPending();
    }

    // An order-placed notice sorts ahead of the notification for the same order.
    int compareSameTimestamp(QueuedNotification first, QueuedNotification second) {
        try {
            // Only pairs of order message windows are ordered. Any other pair compares equal.
            if (!(first.component instanceof OrderMessageWindow) || !(second.component instanceof OrderMessageWindow)) {
                return 0;
            }
            // Only the first message of each window is compared. An empty list throws, which ends
            // in the catch and returns 0.
            PositionWrapper firstItem = ((OrderMessageWindow) first.component).getMessages().get(0);
            PositionWrapper secondItem = ((OrderMessageWindow) second.component).getMessages().get(0);
            if (firstItem.getPayload() instanceof OrderPlacedInfo && secondItem.getPayload() instanceof CVSOrder) {
                OrderPlacedInfo info = (OrderPlacedInfo) firstItem.getPayload();
                CVSOrder order = (CVSOrder) secondItem.getPayload();
                if (info.getOrder().getId().equals(order.getId())) {
                    return -1;
                }
                return 0;
            }
            // This is the mirror case: the order comes first and the placed info second. A
            // matching id returns 1, so the placed info still sorts ahead.
            if (!(firstItem.getPayload() instanceof CVSOrder) || !(secondItem.getPayload() instanceof OrderPlacedInfo)) {
                return 0;
            }
            CVSOrder order = (CVSOrder) firstItem.getPayload();
            if (!((OrderPlacedInfo) secondItem.getPayload()).getOrder().getId().equals(order.getId())) {
                return 0;
            }
            return 1;
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "OESequenceNotificator - sortSameTimestampNotifications");
            return 0;
        }
    }
}
