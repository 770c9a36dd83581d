/*
 * Callbacks for the stages of an EmailNotification: queued, started, sent or failed, finished,
 * updated and removed.
 */
package CVS.alarms;

public interface EmailNotificationListener {
  void onQueued(EmailNotification notification);

  void onSent(EmailNotification notification);

  void onFailed(EmailNotification notification);

  void onRemoved(EmailNotification notification);

  void onStarted(EmailNotification notification);

  void onFinished(EmailNotification notification);

  void onUpdated(EmailNotification notification);
}
