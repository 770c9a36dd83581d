package CVS.alarms;

/**
 * <p>
 * An alarm that keeps its own list of email recipients.
 * </p>
 * <p>
 * EmailNotifier calls these when an address is added to or removed from the known addresses, so
 * each alarm's list follows.
 * </p>
 */
public interface AlarmHost {
  /**
   * <p>
   * Called when an email address is added.
   * </p>
   *
   * @param address the email address
   */
  public void addEmail(String address);
  /**
   * <p>
   * Called when an email address is removed.
   * </p>
   *
   * @param address the email address
   */
  public void removeEmail(String address);
}
