package CVS.alarms;

/**
 * <p>
 * Interface for listening to alarm lifecycle events, such as when an alarm is added or removed.
 * </p>
 * <p>
 * Implementations of this interface can respond to alarm additions or removals, allowing
 * for dynamic handling of alarms in the system.
 * </p>
 */
public interface AlarmChangeListener {

  /**
   * <p>
   * Called when a new alarm is added to the system.
   * </p>
   *
   * @param notification the email notification associated with the added alarm
   */
  public void onAlarmAdded(EmailNotification notification);

  /**
   * <p>
   * Called when an existing alarm is removed from the system.
   * </p>
   *
   * @param notification the email notification associated with the removed alarm
   */
  public void onAlarmRemoved(EmailNotification notification);
}
