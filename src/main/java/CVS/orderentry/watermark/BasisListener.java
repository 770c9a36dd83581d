package CVS.orderentry.watermark;

/**
 * Receives simulation start and stop. Each call carries the basis whose button was pressed.
 */
public interface BasisListener {
  /**
   * Called when the simulation is started from the given basis
   */
  public void onStart(final PriceBasis basis);

  /**
   * Called when the simulation is stopped for the given basis
   */
  public void onStop(final PriceBasis basis);
}
