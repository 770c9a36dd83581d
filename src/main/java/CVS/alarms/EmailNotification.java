/*
 * Contract for one email notification: subject, body, recipient and attachments, several status
 * flags (selected, sent, failed, visible, active, running) and listener registration.
 * EmailNotifier and EmailPeriodicTask drive it only through getRetryCount, send and resetRetries.
 */
package CVS.alarms;

import CVS.collections.ObjectList;

public interface EmailNotification {
  void setSelected(boolean selected);

  void setSent(boolean sent);

  void setFailed(boolean failed);

  void setVisible(boolean visible);

  void setActive(boolean active);

  boolean isEnabled();

  boolean isSent();

  boolean isFailed();

  boolean isVisible();

  boolean isActive();

  String getSubject();

  String getBody();

  String getRecipient();

  String getSender();

  String getLabel();

  void setSubject(String subject);

  void setBody(String body);

  void setRecipient(String recipient);

  void addListener(EmailNotificationListener listener);

  void removeListener(EmailNotificationListener listener);

  void setRunning(boolean running);

  boolean isRunning();

  void send();

  ObjectList getAttachments();

  void setAttachments(ObjectList attachments);

  /**
   * EmailNotifier's flush paths and EmailPeriodicTask send only when this count is positive, then
   * call resetRetries.
   */
  int getRetryCount();

  void resetRetries();
}
