package CVS.enlt;

/**
 * Notified when a refresh has changed the set of contra orders.
 */
public interface RefreshCallback {
  /**
   * Not called on polls that leave the order count and symbols unchanged.
   */
  void refresh();
}
