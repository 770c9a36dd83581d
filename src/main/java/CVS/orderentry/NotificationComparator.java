package CVS.orderentry;

import java.util.Comparator;
import java.util.Objects;

/**
 * Orders queued popups by creation time, oldest first; equal times are decided by the queue.
 */
class NotificationComparator implements Comparator {
    final NotificationQueue owner;

    NotificationComparator(NotificationQueue owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override
    public int compare(Object o1, Object o2) {
        QueuedNotification first = (QueuedNotification) o1;
        QueuedNotification second = (QueuedNotification) o2;
        if (first.timestamp != second.timestamp) {
            return first.timestamp < second.timestamp ? -1 : 1;
        }
        return this.owner.compareSameTimestamp(first, second);
    }
}
