/*
 * Timer task that drains the owning notification queue. Each enqueue sets the pending flag. A
 * timer run that finds the flag set clears it, then polls every queued popup in the queue's
 * priority order and hands each one to the Swing helper to show. The flag is read and written only
 * under the dispatcher's own lock. The queue itself is shared with NotificationQueue.
 */
package CVS.orderentry;

import CVS.ComponentsV2.PopupContent;
import CVS.notification.ui.FillNotificationWindow;
import CVS.util.ErrorReporter;
import CVS.util.ScheduledTask;
import CVS.util.SwingUtils;

import java.util.Objects;

class NotificationDispatcher extends ScheduledTask {
    final NotificationQueue owner;
    private boolean pending;

    NotificationDispatcher(NotificationQueue owner) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    @Override // CVS.util.ScheduledTask
    public void execute() {
        synchronized (this) {
            if (!this.pending) {
                return;
            }
            // The flag is cleared before draining. A notification enqueued during the drain sets
            // the flag again, so a later run still picks it up even if this loop has already
            // passed it.
            this.pending = false;
        }
        try {
            while (this.owner.queue.size() > 0) {
                QueuedNotification n = (QueuedNotification) this.owner.queue.poll();
                showNotification(n.component);
            }
        } catch (Throwable th) {
            // An error ends this run. Items still queued wait until the next enqueue marks the
            // dispatcher pending again.
            ErrorReporter.report(th, getClass(), "process the sequence notification queue");
        }
    }

    private void showNotification(PopupContent contents) {
        // The title depends on the content type, and any other content gets an empty title.
        String notificationTitle = "";
        if (contents instanceof FillNotificationWindow) {
            FillNotificationWindow window = (FillNotificationWindow) contents;
            notificationTitle = window.getTitle();
        } else if (contents instanceof OrderMessageWindow) {
            OrderMessageWindow window2 = (OrderMessageWindow) contents;
            notificationTitle = window2.getMessages().getSymbolSummary();
        } else if (contents instanceof MessageLogPanel) {
            MessageLogPanel window3 = (MessageLogPanel) contents;
            notificationTitle = window3.getMessages().getSymbolSummary();
        }
        SwingUtils.invokeAndWait(new SequenceNotification(this, contents, notificationTitle));
    }

    void markPending() {
        synchronized (this) {
            this.pending = true;
        }
    }
}
