package CVS.alarms;

/**
 * <p>
 * Interface for managing alarm lifecycle events for an identified entity.
 * </p>
 * <p>
 * Implementations should define how to start and stop alarms associated with a given identifier.
 * </p>
 */
public interface AlarmHost {

  /**
   * <p>
   * Called when the alarms for the given identifier should start.
   * </p>
   *
   * @param id the identifier of the alarm owner
   */
  public void notifyStart(String id);

  /**
   * <p>
   * Called when the alarms for the given identifier should stop.
   * </p>
   *
   * @param id the identifier of the alarm owner
   */
  public void notifyStop(String id);
}
