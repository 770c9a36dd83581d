package CVS.alarms;

/**
 * <p>
 * Interface for handling triggered alarms and queued notifications.
 * </p>
 * <p>
 * Implementations of this interface are responsible for processing alarm events
 * (price, volume, trade size, and time alarms) and handling notification queues.
 * </p>
 */
public interface AlarmHandler {

  /**
   * <p>
   * Handles a triggered price alarm event.
   * </p>
   *
   * @param alarm the triggered price alarm
   * @param symbol the symbol associated with the alarm
   * @param alarmName the name of the alarm
   */
  public void handlePriceHit(PriceAlarm alarm, String symbol, String alarmName);

  /**
   * <p>
   * Handles a triggered volume alarm event.
   * </p>
   *
   * @param alarm the triggered volume alarm
   * @param symbol the symbol associated with the alarm
   * @param alarmName the name of the alarm
   */
  public void handleVolumeHit(VolumeAlarm alarm, String symbol, String alarmName);

  /**
   * <p>
   * Handles a triggered trade size alarm event.
   * </p>
   *
   * @param alarm the triggered trade size alarm
   * @param symbol the symbol associated with the alarm
   * @param alarmName the name of the alarm
   */
  public void handleTradeSizeHit(TradeSizeAlarm alarm, String symbol, String alarmName);

  /**
   * <p>
   * Handles a triggered time alarm event.
   * </p>
   *
   * @param alarm the triggered time alarm
   */
  public void handleTimeHit(TimeAlarm alarm);

  /**
   * <p>
   * Called when a new email notification is queued for processing.
   * </p>
   *
   * @param notification the email notification that has been queued
   */
  public void onQueued(EmailNotification notification);
}
