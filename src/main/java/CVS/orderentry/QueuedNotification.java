/*
 * Pairs a popup with its creation time for the notification queue. The owner is only checked for
 * null and is not stored.
 */
package CVS.orderentry;

import CVS.ComponentsV2.PopupContent;

import java.util.Objects;

class QueuedNotification {
    PopupContent component;
    long timestamp;

    QueuedNotification(NotificationQueue owner, PopupContent panel, long timestamp) {
        Objects.requireNonNull(owner);
        this.component = panel;
        this.timestamp = timestamp;
    }
}
