package CVS.alarms;
/**
 * <p>
 * Sets the automatic price alarms of one instrument from a quote view.
 * </p>
 */
public interface AlarmSubscription {
  /**
   * <p>
   * Sets the alarm for a price at or below the given bound.
   * </p>
   *
   * @param value the price text of the bound
   * @param boundary the bound as a number
   */
  public void setLowAlarm(String value, double boundary);
  /**
   * <p>
   * Sets the alarm for a price at or above the given bound.
   * </p>
   *
   * @param value the price text of the bound
   * @param boundary the bound as a number
   */
  public void setHighAlarm(String value, double boundary);
}
