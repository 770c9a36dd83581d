/*
 * Timer task that sends each registered notification whose retry count lies in the inclusive range
 * from minRetryCount to maxRetryCount, then resets that count. When maxRetryCount equals the
 * notifier's retryLimit the range is open upward: with bounds 101 and 500 and a limit of 500, a
 * count of 750 is still sent. Counts below minRetryCount, including 0, are skipped.
 */
package CVS.alarms;

import CVS.util.ScheduledTask;

import java.util.Iterator;
import java.util.Objects;

class EmailPeriodicTask
    extends ScheduledTask {
    private int minRetryCount;
    private int maxRetryCount;
    final EmailNotifier owner;

    public EmailPeriodicTask(EmailNotifier notifier, int minRetryCount, int maxRetryCount) {
        Objects.requireNonNull(notifier);
        this.owner = notifier;
        this.minRetryCount = minRetryCount;
        this.maxRetryCount = maxRetryCount;
    }

    @Override
    public void execute() {
        Iterator iterator = owner.listeners.iterator();

        while(iterator.hasNext()) {
            AlarmHost host = (AlarmHost)iterator.next();

            try {
                EmailNotification notification = (EmailNotification)host;
                // A task whose upper bound is the notifier's limit has no upper bound
                if (notification != null && notification.getRetryCount() >= this.minRetryCount &&
                    (notification.getRetryCount() <= this.maxRetryCount ||
                     this.maxRetryCount == owner.retryLimit)) {
                  notification.send();
                  notification.resetRetries();
                }
            } catch (Exception e) {
              e.printStackTrace();
            }
        }

    }
}
